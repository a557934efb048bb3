/*
 * Holds one shared MetaSchemaLoader created with argument 8.
 */
package jsonschema.validation;

import loader.MetaSchemaLoader;

public interface SharedConstants {
	MetaSchemaLoader defaultCodec = new MetaSchemaLoader(8);
}
