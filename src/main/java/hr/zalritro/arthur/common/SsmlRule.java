/*
 * Immutable pair of a regular expression and its replacement text; both fields are final and set
 * only by the constructor.
 */
package hr.zalritro.arthur.common;

/**
 * One regular expression replacement that ArthurTTS.toSSML applies to marked text.
 */
class SsmlRule {
    final String pattern;
    final String replacement;

    SsmlRule(String pattern, String replacement) {
        this.pattern = pattern;
        this.replacement = replacement;
    }
}
