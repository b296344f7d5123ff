/*
 * Extends NoCarLink with a fixed name and records only the create and destroy lifecycle calls, in
 * a static list that tests clear and compare.
 */
package hr.zalritro.arthur.weblink;

import android.app.Activity;

import hr.zalritro.arthur.common.carlink.NoCarLink;

import java.util.ArrayList;
import java.util.List;

/**
 * A car link module for the tests, linked in under the name CarLinks looks for (id 2). It records
 * the lifecycle calls that reach it.
 */
public class WeblinkCarlink extends NoCarLink {
    /**
     * The list is shared by all instances, so CarLinksTest reads it without holding the link
     * object.
     */
    public static final List<String> calls = new ArrayList<>();

    public WeblinkCarlink() {
        super(null);
    }

    @Override
    public String getName() { return "Weblink"; }
    @Override
    public void onActivityCreated(Activity activity) { calls.add("created"); }
    @Override
    public void onActivityDestroyed(Activity activity) { calls.add("destroyed"); }
}
