/*
 * Implements oneOf: the constructor builds one subschema per element of the keyword's array, and
 * validateOneOf runs the instance against each, counting the ones that pass. Exactly one match
 * succeeds; zero or several give one error, followed by the collected subschema errors unless
 * quiet is set. Fail-fast is turned off while the subschemas run, and the shared MatchState flags
 * are set around the whole run.
 */
package jsonschema.validation;

import collection.CompactSet;
import common.RunOptions;
import core.RunContext;
import core.ValidationContext;
import json.Node;
import logging.Logger;
import logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class OneOfValidator extends AbstractKeywordValidator {

    public static final Logger log = LoggerFactory.getLogger(OneOfValidator.class);

    public final ArrayList<Schema> subschemas = new ArrayList<Schema>();
    /**
     * Cache for hasUnevaluatedKeywords; null until first computed, after which reset() does not
     * recompute it.
     */
    public Boolean hasUnevaluated = null;

    public OneOfValidator(ValidationContext factory, Node schemaNode, SchemaLocation schemaLocation, Schema parent, SchemaReference schemaValue) {
        super(schemaValue, schemaLocation, schemaNode, parent, KeywordType.ONE_OF, KeywordType.ONE_OF, factory, false);

        for (int i = 0, l = schemaNode.size(); i < l; i++) {
            final Node subSchema = schemaNode.get(i);
            // Each subschema gets a child SchemaLocation and reference ending in its array index
            // i.
            subschemas.add(factory.newSchema(schemaValue.append(i), new SchemaLocation(schemaLocation, i), subSchema, parent));
        }
    }

    @Override
    public Set<ValidationError> validateOneOf(RunContext ctx, Node node,
            Node parentSchema, SchemaLocation schemaLocation) {
        AbstractKeywordValidator.debug(log, node, parentSchema, schemaLocation);

        MatchState state = (MatchState) ctx.state;
        state.complexValidator = true;
        // The caller's fail-fast setting is saved and restored in the finally block, so it comes
        // back even if a subschema throws.
        final boolean isTop = ctx.isFailFast();
        int matchCount = 0;
        ArrayList<String> matchIndexes = null;
        Set<ValidationError> t = null;
        int index = 0;
        CompactSet<ValidationError> foundErrors = null;
        try {
            ctx.setFailFast(false);
            for (Schema schema : subschemas) {
                Set<ValidationError> schemaErrors = Collections.emptySet();
                // Set before every subschema run and read afterwards to decide whether an
                // error-free run counts as a match.
                state.matchedNode = true;
                if (!state.walkEnabled)
                    schemaErrors = schema.validate(ctx, node, parentSchema, schemaLocation);
                else
                    schemaErrors = schema.walk(ctx, node, parentSchema, schemaLocation,
                            state.validationEnabled);
                // For example, with three subschemas where the first and third pass, matchCount
                // ends at 2 and matchIndexes is ["0", "2"].
                if (schemaErrors.isEmpty()) {
                    // a subschema without errors that did not match the node is skipped entirely
                    if (!state.matchedNode) {
                        index++;
                        continue;
                    }

                    matchCount++;

                    if (matchIndexes == null)
                        matchIndexes = new ArrayList<String>();

                    matchIndexes.add(Integer.toString(index));
                }

                // Two matches already mean failure, so the loop stops here when
                // hasUnevaluatedKeywords() is true; otherwise the remaining subschemas still run.
                if (matchCount > 1 && hasUnevaluatedKeywords())
                    break;

                // Subschema errors are kept only when quiet is off, and the set is created lazily
                // so a clean run allocates nothing.
                if (!schemaErrors.isEmpty() && !((RunOptions) ctx.options).quiet) {
                    if (foundErrors == null)
                        foundErrors = new CompactSet<ValidationError>();
                    foundErrors.addAllFrom(schemaErrors);
                }

                index++;
            }
        } finally {
            ctx.setFailFast(isTop);
        }

        // Zero matches use key "oneOf" and several use "oneOf.indexes"; the arguments are the
        // count and, for several, the joined indexes, for example "2" and "0, 2".
        if (matchCount != 1) {
            String i18nKey = "oneOf";
            if (matchCount > 1)
                i18nKey = "oneOf.indexes";

            MessageBuilder b = messageBuilder();
            b.instanceLocation = schemaLocation;
            b.messageKey = i18nKey;
            b.locale = (Locale) ((RunOptions) ctx.options).locale;
            b.failFast = ctx.isFailFast();
            b.arguments = new Object[] { Integer.toString(matchCount),
                    matchCount > 1 ? String.join(", ", matchIndexes) : "" };
            ValidationError message = b.build();

            // The oneOf error goes first, then every collected subschema error.
            if (foundErrors != null) {
                CompactSet<ValidationError> combined = new CompactSet<ValidationError>();
                combined.addAllFrom(Collections.singleton(message));
                combined.addAllFrom(foundErrors);
                t = combined;
            } else {
                t = Collections.singleton(message);
            }
        }

        if (t == null || t.isEmpty())
            state.matchedNode = true;

        state = (MatchState) ctx.state;
        state.complexValidator = false;
        state.matchedNode = true;

        return t != null ? t : Collections.emptySet();
    }

    @Override
    public void reset() {
        for (Schema s : subschemas)
            s.initializeValidators();

        hasUnevaluatedKeywords();
    }

    @Override
    public Set<ValidationError> validateAll(RunContext ctx, Node node,
            Node parentSchema, SchemaLocation schemaLocation, boolean shortCircuit) {
        Set<ValidationError> collected = new LinkedHashSet<ValidationError>();
        // With shortCircuit the full oneOf check runs; without it each subschema is only walked,
        // nothing is added and the set returned is empty.
        if (shortCircuit)
            collected.addAll(validateOneOf(ctx, node, parentSchema, schemaLocation));
        else {
            for (Schema s : subschemas)
                s.walk(ctx, node, parentSchema, schemaLocation, shortCircuit);
        }

        return collected;
    }
    
    public boolean hasUnevaluatedKeywords() {
        // Scans the parent schema's validators once: the result is false if any has keyword
        // unevaluatedProperties or unevaluatedItems, true otherwise, and is then cached.
        if (hasUnevaluated == null) {
            boolean hu = true;
            for (Validator p : (List<Validator>) getParentSchema().getValidators()) {
                if ("unevaluatedProperties".equals(p.getKeyword()) || "unevaluatedItems".equals(p.getKeyword())) {
                    hu = false;
                }
            }
            hasUnevaluated = hu;
        }

        return hasUnevaluated;
    }
}
