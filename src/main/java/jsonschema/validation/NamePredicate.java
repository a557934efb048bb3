/*
 * Matches annotations whose keyword equals the stored name, with the same comparison for every
 * kind; because equals is called on name, a null name throws NullPointerException while a null
 * keyword just fails.
 */
package jsonschema.validation;

import com.networknt.schema.annotation.JsonNodeAnnotation;

import java.util.function.Predicate;

public final class NamePredicate implements Predicate {
    
    public final String name;
    public final int kind;
    
    public NamePredicate(String name, int kind) {
        this.kind = kind;
        this.name = name;
    }

    @Override
    public boolean test(Object arg0) {
        boolean r;
        switch(kind) {
        case 0: {
            final String name = this.name;
            final JsonNodeAnnotation s = (JsonNodeAnnotation) arg0;
            r = name.equals(s.getKeyword());
        }
        break;
        default:{
            final String name = this.name;
            final JsonNodeAnnotation s = (JsonNodeAnnotation) arg0;
            r = name.equals(s.getKeyword());
        }
        }
        return r;
    }

}
