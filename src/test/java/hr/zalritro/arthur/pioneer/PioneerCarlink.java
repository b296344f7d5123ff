/*
 * Extends NoCarLink with no constructor argument and overrides only its name and
 * registerApplication, which always throws.
 */
package hr.zalritro.arthur.pioneer;

import android.app.Application;

import hr.zalritro.arthur.common.carlink.NoCarLink;

/**
 * A car link module for the tests (id 4) that fails to register with the application.
 */
public class PioneerCarlink extends NoCarLink {
    public PioneerCarlink() {
        super(null);
    }

    @Override
    public String getName() { return "Pioneer"; }
    @Override
    public void registerApplication(Application application) {
        throw new IllegalStateException("no head unit");
    }
}
