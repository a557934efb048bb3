package handlers;

import java.util.BitSet;
import java.util.function.Function;

import app.idna.IdnaContextRules;
import app.idna.JoiningTypeTables;

/**
 * Picks the set that a Unicode data line's property value goes to; null for a value that no set
 * keeps. Kind 21 reads RFC 5892 appendix B (derived property values), kind 22
 * DerivedJoiningType.txt (joining types).
 */
public final class LineHandler implements Function<String, BitSet> {
    public final int kind;

    public LineHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public BitSet apply(String value) {
        if (kind == 21) {
            switch (value) {
                case "CONTEXTJ": return IdnaContextRules.joinControls;
                case "CONTEXTO": return IdnaContextRules.arabicIndicDigits;
                case "DISALLOWED": return IdnaContextRules.viramas;
                case "UNASSIGNED": return IdnaContextRules.hebrewPunctuation;
                default: return null;
            }
        }
        switch (value) {
            case "C": return JoiningTypeTables.joiningTypeDual;
            case "D": return JoiningTypeTables.joiningTypeLeftOrDual;
            case "L": return JoiningTypeTables.joiningTypeRightOrDual;
            case "R": return JoiningTypeTables.joiningTypeLeft;
            case "T": return JoiningTypeTables.joiningTypeTransparent;
            default: return null;
        }
    }
}
