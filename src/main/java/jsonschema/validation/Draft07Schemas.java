/*
 * Builds the draft-07 meta-schema once during class initialization, from its URI, version 7, "$id"
 * as id keyword, the built-in formats, the keywords for that version and a list of extra keywords.
 */
package jsonschema.validation;

import java.util.Arrays;

public abstract class Draft07Schemas {

    public static final MetaSchema draft07;
    static {
        MetaSchemaBuilder draft07Builder = MetaSchema.builder("http://json-schema.org/draft-07/schema#");
        draft07Builder.version = DraftVersion.V7;
        draft07Builder.idKeyword = "$id";
        draft07Builder.formats(FormatSets.BUILT_IN);
        draft07Builder.keywords(KeywordType.forVersion(draft07Builder.version));
        // These keywords are added beyond the version's set; the second argument is 0 for title,
        // description, default and examples and 1 for the rest.
        draft07Builder.keywords(Arrays.<KeywordDefinition>asList(
                new SimpleKeyword("$schema", 1),
                new SimpleKeyword("$id", 1),
                new SimpleKeyword("title", 0),
                new SimpleKeyword("description", 0),
                new SimpleKeyword("default", 0),
                new SimpleKeyword("definitions", 1),
                new SimpleKeyword("$comment", 1),
                new SimpleKeyword("examples", 0),
                new SimpleKeyword("then", 1),
                new SimpleKeyword("else", 1),
                new SimpleKeyword("additionalItems", 1)
        ));
        draft07 = draft07Builder.build();
    }
}
