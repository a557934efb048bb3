/*
 * Wraps three deferred computations behind Supplier.get(), with kind choosing among them: loading
 * and building a meta-schema, preparing a message builder for a validator, or finding the schema a
 * recursive reference resolves to. Arguments are stored untyped and cast back in get(), so each
 * kind depends on the caller passing the types that branch expects.
 */
package jsonschema.validation;

import common.RunOptions;
import core.RunContext;
import core.ValidationContext;
import loader.MetaSchemaLoader;

import java.util.Locale;
import java.util.function.Supplier;

public final class DeferredTask implements Supplier {
    
    public final int kind;
    public final Object source;
    public final Object location;
    public final Object context;
    public final Object path;
    
    /**
     * Field roles depend on kind: for 0, context holds the meta-schema id, location the factory
     * and path the config; for 1, source is the validator, location the instance location and path
     * the run context.
     */
    public DeferredTask(Object source, Object context, Object location, Object path, final int kind) {
        this.kind = kind;
        this.source = source;
        this.location = location;
        this.context = context;
        this.path = path;
    }
    
    /**
     * Always builds a kind 2 task, where source is the schema to resolve from and path its
     * SchemaLocation.
     */
    public DeferredTask(Schema source, final ValidationContext location, String context, SchemaLocation path) {
        kind = 2;
        this.source = source;
        this.location = location;
        this.context = context;
        this.path = path;
    }

    @Override
    public Object get() {
        switch(kind) {
        case 0: {
            final String location = (String) this.context;
            final SchemaFactory context = (SchemaFactory) this.location;
            final ValidatorConfig path = (ValidatorConfig) this.path;
            try {
                return MetaSchemaLoader.load(context, path, location).build();
            } catch (SchemaException e) {
                // Schema errors pass through unchanged; any other failure becomes a
                // SchemaException built from the message builder, with the original kept as its
                // cause.
                throw e;
            } catch (Exception e) {
                AbstractMessageBuilder b = new SimpleMessageBuilder();
                b.format = "Failed to load meta-schema ''{1}''";
                b.arguments = new Object[] { location };
                SchemaException error = new SchemaException(b.build());
                error.initCause(e);
                throw error;
            }
        }
        case 1: {
            final DeferredMessageValidator owner = (DeferredMessageValidator) source;
            final SchemaLocation location = (SchemaLocation) this.location;
            final RunContext context = (RunContext) this.path;
            MessageBuilder b = owner.messageBuilder();
            b.instanceLocation = location;
            b.messageKey = owner.keyword.messageKey();
            b.locale = (Locale) ((RunOptions) context.options).locale;
            b.failFast = context.isFailFast();
            return b;
        }
        default: {
            Schema schema = (Schema) source;
            final SchemaLocation parent = (SchemaLocation) this.path;
            Schema targetSchema = schema.resourceRoot();
            String targetPath = "";
            if (targetSchema.locationInfo.base != null)
                targetPath = targetSchema.locationInfo.base.text;

            // The walk upward runs only if the starting resource root has a recursive anchor;
            // otherwise that root itself is resolved.
            boolean goUpstream = targetSchema.recursiveAnchor;
            String currentPath = targetPath;
            Schema toLoad = targetSchema;
            // walk up through all parents, remembering the outermost resource root that allows it
            while (goUpstream && targetSchema.getParentSchema() != null) {
                targetSchema = targetSchema.getParentSchema();

                targetPath = "";
                if (targetSchema.locationInfo.base != null)
                    targetPath = targetSchema.locationInfo.base.text;

                // Only a change in base text marks a new resource. For example, parents still
                // under b.json are skipped; on reaching a.json, its root replaces toLoad only if
                // it also has a recursive anchor, and the walk continues either way.
                if (!currentPath.equals(targetPath)) {
                    Schema n = targetSchema.resourceRoot();
                    if (n.recursiveAnchor)
                        toLoad = n;

                    currentPath = targetPath;
                }
            }

            return toLoad != null ? toLoad.resolveFrom(schema, parent) : toLoad;
        }
        }
    }
    
}
