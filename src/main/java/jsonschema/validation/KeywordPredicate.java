/*
 * Keeps annotations whose location starts with the parent of the owning validator's schema
 * location. Kind only decides whether the owner is cast to ScopedValidator (0) or
 * NestedScopedValidator (other); both run the same test.
 */
package jsonschema.validation;

import annotation.Annotation;

import java.util.function.Predicate;

public final class KeywordPredicate implements Predicate {
    
    public final int kind;
    public final AbstractKeywordValidator owner;
    
    public KeywordPredicate(AbstractKeywordValidator owner, final int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public boolean test(Object arg0) {
        boolean r;
        switch(kind) {
        case 0: {
            final LocatedValidator owner = (ScopedValidator) this.owner;
            final Annotation node = (Annotation) arg0;
            r = node.location.startsWith(owner.schemaLocation.parent);
        }
        break;
        default: {
            final LocatedValidator owner = (NestedScopedValidator) this.owner;
            final Annotation node = (Annotation) arg0;
            r = node.location.startsWith(owner.schemaLocation.parent);
        }
        }
        return r;
    }
}
