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
                case "CONTEXTJ": return IdnaContextRules.contextJ;
                case "CONTEXTO": return IdnaContextRules.contextO;
                case "DISALLOWED": return IdnaContextRules.disallowed;
                case "UNASSIGNED": return IdnaContextRules.unassigned;
                default: return null;
            }
        }
        switch (value) {
            case "C": return JoiningTypeTables.joiningTypeJoinCausing;
            case "D": return JoiningTypeTables.joiningTypeDual;
            case "L": return JoiningTypeTables.joiningTypeLeft;
            case "R": return JoiningTypeTables.joiningTypeRight;
            case "T": return JoiningTypeTables.joiningTypeTransparent;
            default: return null;
        }
    }
}
