package jsonschema.validation;

import java.util.function.IntPredicate;

/**
 * Kind 7 matches the extended Arabic-Indic digits U+06F0..U+06F9, kind 8 the Arabic-Indic digits
 * U+0660..U+0669.
 */
public final class CodePointMatcher implements IntPredicate {
    public final int kind;

    public CodePointMatcher(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean test(int codePoint) {
        return kind == 7 ? codePoint >= 0x06F0 && codePoint <= 0x06F9 : codePoint >= 0x0660 && codePoint <= 0x0669;
    }
}
