/*
 * Static helpers for an ImageRequest: a boolean chosen by the ordinal of its mode, the choice of
 * placeholder drawable, and a shared ConsoleLogger.
 */
package util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import dimension.ViewTarget;

import drawables.DrawableLoader;

import failures.NoWhenBranch;

import request.ConsoleLogger;
import request.ImageRequest;

import strings.Strings;

public abstract class RequestUtils {

    public static final boolean shouldAnimate(ImageRequest request) {
        boolean animate;
        // Ordinal 0 gives false and ordinal 1 gives true. Ordinal 2 gives true only when no
        // explicit size is set and the target is a ViewTarget. Any other ordinal throws
        // NoWhenBranch.
        switch (request.mode.ordinal()) {
            default:
                throw new NoWhenBranch(0, 0);
            case 0:
                animate = false;
                break;
            case 1:
                animate = true;
                break;
            case 2:
                if (request.options.size != null || !(request.target instanceof ViewTarget)) {
                    animate = false;
                    break;
                }
                animate = true;
                break;
        }

        return animate;
    }

    public static final Drawable resolvePlaceholder(ImageRequest request, Drawable placeholder, Integer placeholderResId, Drawable fallback) {
        Drawable result;
        // An explicit drawable takes priority over the resource ID, and the fallback is used only
        // when both are null.
        if (placeholder != null) {
            result = placeholder;
        } else if (placeholderResId != null) {
            int i = placeholderResId;
            // Resource ID 0 returns null and does not use the fallback. A nonzero ID whose
            // drawable fails to load throws IllegalStateException naming the ID.
            if (i == 0) {
                result = null;
            } else {
                Context context = request.context;
                result = DrawableLoader.load(context, i);
                if (result == null) {
                    throw new IllegalStateException(Strings.concat("Invalid resource ID: ", i).toString());
                }
            }
        } else {
            result = fallback;
        }

        return result;
    }

    public static final ConsoleLogger defaultLogger = new ConsoleLogger();
}
