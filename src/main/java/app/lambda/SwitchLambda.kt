/*
 * Each instance is a zero-argument function whose dispatchId picks one of many unrelated
 * behaviours, and each behaviour casts payload to the type it needs. invoke is the entry point.
 * Ids 0 to 2 run runVoid and return Unit, ids 25 and 26 go through allValueArguments, and the rest
 * are computed inline; any id not listed falls through to reading a TypeProjection's type. The
 * largest case, id 10, decodes an image in stages: a bounds-only pass, an optional EXIF
 * orientation read, config and sampling setup, the full decode, then a mirror and rotate redraw.
 */
package app.lambda

import adapters.IndexedAdapter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.InputMethodManager
import binary.BinaryClass
import builtinlookup.BuiltinClassLookup
import builtinlookup.RetentionKind
import builtins.BuiltinNames
import builtins.BuiltinPackages
import compat.BitmapOptionsCompat
import constants.EnumConstant
import decode.BitmapDecoder
import decode.DecodeResult
import decode.DecodeUtils
import decode.ExceptionCatchingSource
import decode.ExifData
import decode.ExifInputStream
import decode.ExifSupport
import decode.ResourceMetadata
import descriptors.Module
import descriptors.ScopeFactoryHolder
import dimensions.DimensionUtils
import errors.UnexpectedBranchException
import exif.ExifReader
import geometry.PackedSize
import handlers.Callback
import images.RequestView
import java.util.Arrays
import javaannotations.ParameterNames
import javaannotations.RetentionAnnotationDescriptor
import javaannotations.TargetAnnotationDescriptor
import javaannotations.TargetMapper
import javamodel.ArrayArgument
import javamodel.EnumValueArgument
import javaresolve.ResolverComponents
import jvmbuiltins.BuiltinsInitializer
import jvmbuiltins.BuiltinsSettings
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.PropertyReference1Impl
import kotlin.math.roundToInt
import lazyjava.PackageFragmentImpl
import lazyjava.PackageScopeImpl
import lazyvalues.LazyValues
import modules.PackageView
import naming.ClassIdentifier
import naming.Identifier
import nullability.NullabilitySettings
import nullability.ReportLevel
import paragraph.TextParagraph
import platform.ViewHolder
import popup.PopupLayout
import reflection.PropertyOne
import reflection.PropertyOneGetter
import reflection.PropertyTwo
import reflection.PropertyTwoGetter
import reflection.PropertyZero
import reflection.PropertyZeroGetter
import reflection.ReflectedCallable
import reflection.ReflectionSupport
import reflection.TypeImpl
import reflection.TypeParameterImpl
import rendering.ObservableOption
import rendering.Renderer
import rendering.RendererOptions
import request.ImageRequest
import runtimemodel.RuntimeArrayArgument
import runtimemodel.RuntimeEnumValueArgument
import scopes.Scope
import selection.WordIterator
import sizing.TargetSize
import spans.ShaderBrushSpan
import textinput.InputMethodManagerImpl
import textinput.TextInputService
import textlayout.LayoutHelper
import textlayout.TextLayout
import types.CollectionUtils
import types.TypeProjection
import util.Helpers

/**
 * dispatchId chooses what invoke does, and payload is cast to whatever type that behaviour
 * expects; pairing an id with a payload of another type fails with ClassCastException when
 * invoked.
 */
class SwitchLambda(@JvmField val dispatchId: Int, @JvmField val payload: Any?) : Lambda<Any?>(0), Function0<Any?> {

    /**
     * Builds the argument map of a synthesized annotation: id 25 treats payload as a retention
     * descriptor, every other id as a target descriptor. Each path yields a one-entry map when the
     * first argument can be mapped and an empty map otherwise, so callers never receive null.
     */
    fun allValueArguments(): Map<*, *> {
        return when (dispatchId) {
            25 -> {
                // Only an enum-valued argument can name a retention; its constant name is looked
                // up in TargetMapper.retentionNames, and an unknown name gives a null kind and
                // therefore an empty map.
                val argument = (payload as RetentionAnnotationDescriptor).firstArgument
                val enumArgument = argument as? EnumValueArgument
                val kind = if (enumArgument != null) {
                    TargetMapper.retentionNames[
                        Identifier.of((enumArgument as RuntimeEnumValueArgument).value.name).asString()
                    ] as RetentionKind?
                } else {
                    null
                }
                val retention = if (kind != null) {
                    // Rebuilds the value as an enum constant of the built-in retention annotation
                    // class, named after the matched kind rather than the original constant.
                    EnumConstant(ClassIdentifier.topLevel(BuiltinNames.retentionAnnotation), Identifier.of(kind.name))
                } else {
                    null
                }
                val arguments = if (retention != null) mapOf(ParameterNames.retentionValue to retention) else null
                arguments ?: emptyMap<Any?, Any?>()
            }
            else -> {
                val argument = (payload as TargetAnnotationDescriptor).firstArgument
                // An array argument maps all its elements together, and a lone enum argument is
                // wrapped in a one-element list so both go through mapToTarget; any other argument
                // kind gives no target and an empty map.
                val target = if (argument is ArrayArgument) {
                    TargetMapper.mapToTarget((argument as RuntimeArrayArgument).elements)
                } else if (argument !is EnumValueArgument) {
                    null
                } else {
                    TargetMapper.mapToTarget(listOf(argument))
                }
                val arguments = if (target != null) mapOf(ParameterNames.targetValue to target) else null
                arguments ?: emptyMap<Any?, Any?>()
            }
        }
    }

    /**
     * Each branch returns its own value type; the side-effect ids 0 to 2 return Unit after
     * runVoid.
     */
    override fun invoke(): Any? {
        return when (dispatchId) {
            0 -> {
                runVoid()
                Unit
            }
            1 -> {
                runVoid()
                Unit
            }
            2 -> {
                runVoid()
                Unit
            }
            3 -> {
                // The word iterator uses the paint's locale over the laid-out text, so word
                // boundaries follow that locale.
                val paragraph = payload as TextParagraph
                WordIterator(
                    paragraph.intrinsics.textPaint.textLocale,
                    paragraph.textLayout.layout.text,
                )
            }
            4 -> LayoutHelper((payload as TextLayout).layout)
            // "input_method" is the system service name of the input method manager, obtained
            // through the view's context.
            5 -> (payload as InputMethodManagerImpl).view.context.getSystemService("input_method") as InputMethodManager
            6 ->
                BaseInputConnection(
                    (payload as TextInputService).view,
                    false,
                )
            7 -> {
                val span = payload as ShaderBrushSpan
                // A shader is created only once the stored packed size is both specified and
                // non-empty; either check failing yields null, so callers must cope with no shader
                // until a real size is stored.
                if ((span.sizeState.value as PackedSize).packedValue != PackedSize.UNSPECIFIED) {
                    val sizeState = span.sizeState
                    if (!PackedSize.isEmpty((sizeState.value as PackedSize).packedValue)) {
                        span.brush.createShader((sizeState.value as PackedSize).packedValue)
                    } else {
                        null
                    }
                } else {
                    null
                }
            }
            8 -> {
                val popup = payload as PopupLayout
                // True only when both the parent bounds and the popup content size are available;
                // either one missing gives false.
                PopupLayout.parentBoundsOf(popup) != null && popup.popupContentSize != null
            }
            9 ->
                (payload as RequestView).request.value as ImageRequest
            10 -> {
                // The ExceptionCatchingSource wrapper records read failures, and they are rethrown
                // after each BitmapFactory call so an I/O error is not mistaken for undecodable
                // data.
                val input = payload as BitmapDecoder
                val bitmapFactoryOptions = BitmapFactory.Options()
                val imageSource = input.source
                val safeSource = ExceptionCatchingSource(imageSource.openSource())
                val bufferedSource = Helpers.buffer(safeSource)

                // First pass: read only the image bounds and mime type.
                bitmapFactoryOptions.inJustDecodeBounds = true
                // Reading through peek() leaves the buffered bytes in place, so the EXIF read and
                // the final decode below start again from the beginning of the same data.
                BitmapFactory.decodeStream(bufferedSource.peek().inputStream(), null, bitmapFactoryOptions)
                val boundsError = safeSource.exception
                if (boundsError != null) {
                    throw boundsError
                }
                // Cleared right after the bounds pass so the later decode returns pixels instead
                // of only filling outWidth, outHeight and outMimeType.
                bitmapFactoryOptions.inJustDecodeBounds = false

                val type = bitmapFactoryOptions.outMimeType
                val policy = input.exifPolicy.ordinal
                // Policy ordinal 0 skips EXIF; ordinal 1 reads it only when the mime type is in
                // ExifSupport.SUPPORTED_MIME_TYPES; ordinal 2 always reads it; any other ordinal
                // throws. For example, policy 1 with a null outMimeType gives ExifData.NONE.
                val exifData = when {
                    policy == 0 -> ExifData.NONE
                    policy == 1 && (type == null || !ExifSupport.SUPPORTED_MIME_TYPES.contains(type)) -> ExifData.NONE
                    policy == 1 || policy == 2 -> {
                        // Uses the EXIF orientation values: 2, 4, 5 and 7 include a horizontal
                        // mirror, and a missing or non-numeric tag counts as 1, the unchanged
                        // orientation.
                        val exifReader = ExifReader(ExifInputStream(bufferedSource.peek().inputStream()))
                        val flipAttribute = exifReader.getAttributeEntry("Orientation")
                        val flipOrientation = if (flipAttribute != null) {
                            try {
                                flipAttribute.getIntValue(exifReader.byteOrder)
                            } catch (e: NumberFormatException) {
                                1
                            }
                        } else {
                            1
                        }
                        val isFlipped = flipOrientation == 2 || flipOrientation == 7 ||
                            flipOrientation == 4 || flipOrientation == 5
                        val rotationAttribute = exifReader.getAttributeEntry("Orientation")
                        val rotationOrientation = if (rotationAttribute != null) {
                            try {
                                rotationAttribute.getIntValue(exifReader.byteOrder)
                            } catch (e: NumberFormatException) {
                                1
                            }
                        } else {
                            1
                        }
                        // Rotation comes from the same tag: 3 and 4 give 180, 5 and 8 give 270, 6
                        // and 7 give 90, anything else 0. Tag 7, for instance, yields a mirrored
                        // image turned 90 degrees.
                        val degrees = when (rotationOrientation) {
                            3, 4 -> 180
                            5, 8 -> 270
                            6, 7 -> 90
                            else -> 0
                        }
                        ExifData(isFlipped, degrees)
                    }
                    else -> throw UnexpectedBranchException(0, 0)
                }
                // Checked again because the EXIF read can hit a read error that the wrapper
                // recorded.
                val exifError = safeSource.exception
                if (exifError != null) {
                    throw exifError
                }
                bitmapFactoryOptions.inMutable = false

                val sdkInt = Build.VERSION.SDK_INT
                val parameters = input.options
                // A preferred color space can only be set from API 26, so on older devices the
                // requested color space is ignored.
                if (sdkInt >= 26) {
                    val colorSpacePreferred = parameters.colorSpace
                    if (colorSpacePreferred != null) {
                        BitmapOptionsCompat.setPreferredColorSpace(bitmapFactoryOptions, colorSpacePreferred)
                    }
                }
                bitmapFactoryOptions.inPremultiplied = parameters.premultipliedAlpha

                val rotationDegrees = exifData.rotationDegrees
                var config = parameters.config
                val isFlippedHorizontally = exifData.isFlipped
                // A mirror or rotation means the bitmap is redrawn through a Canvas below, so a
                // missing or hardware config is replaced by the software ARGB_8888 config that the
                // redraw can use.
                if ((isFlippedHorizontally || rotationDegrees > 0) &&
                    (config == null || Helpers.isHardware(config))
                ) {
                    config = Bitmap.Config.ARGB_8888
                }
                // RGB_565 has no alpha channel, so it is substituted only for JPEG, which carries
                // none, and only when ARGB_8888 was the choice; it halves the memory per pixel.
                if (parameters.allowRgb565 && config == Bitmap.Config.ARGB_8888 &&
                    bitmapFactoryOptions.outMimeType == "image/jpeg"
                ) {
                    config = Bitmap.Config.RGB_565
                }
                // When the bounds pass reports a 16-bit float source on API 26 or later, RGBA_F16
                // is kept to preserve its range unless a hardware config was chosen.
                bitmapFactoryOptions.inPreferredConfig =
                    if (sdkInt >= 26 &&
                        bitmapFactoryOptions.outConfig == Bitmap.Config.RGBA_F16 &&
                        config != Bitmap.Config.HARDWARE
                    ) {
                        Bitmap.Config.RGBA_F16
                    } else {
                        config
                    }

                val metadata = imageSource.metadata()
                val context = parameters.context
                val dstSize = parameters.size
                // A resource decoded at its original size is left to BitmapFactory to scale from
                // the resource density to the display density, with no sampling.
                if (metadata is ResourceMetadata && dstSize == TargetSize.ORIGINAL) {
                    bitmapFactoryOptions.inSampleSize = 1
                    bitmapFactoryOptions.inScaled = true
                    bitmapFactoryOptions.inDensity = metadata.density
                    bitmapFactoryOptions.inTargetDensity = context.resources.displayMetrics.densityDpi
                } else {
                    // Non-positive bounds, for instance when the bounds pass could not read a
                    // size, fall back to no sampling and no scaling.
                    val outWidth = bitmapFactoryOptions.outWidth
                    if (outWidth > 0) {
                        val outHeight = bitmapFactoryOptions.outHeight
                        if (outHeight > 0) {
                            // Width and height as seen after applying the EXIF rotation.
                            val srcWidth = if (rotationDegrees != 90 && rotationDegrees != 270) outWidth else outHeight
                            val srcHeight = if (rotationDegrees != 90 && rotationDegrees != 270) outHeight else outWidth

                            val original = TargetSize.ORIGINAL
                            val scale = parameters.scale
                            // An ORIGINAL target keeps the rotated source dimensions; otherwise
                            // each requested dimension is converted to pixels under the scale
                            // mode.
                            val dstWidth =
                                if (dstSize == original) {
                                    srcWidth
                                } else {
                                    DimensionUtils.toPx(dstSize.width, scale)
                                }
                            val dstHeight =
                                if (dstSize == original) {
                                    srcHeight
                                } else {
                                    DimensionUtils.toPx(dstSize.height, scale)
                                }

                            // First resolve the appropriate sample size.
                            val widthSampleSize = Integer.highestOneBit(srcWidth / dstWidth)
                            val heightSampleSize = Integer.highestOneBit(srcHeight / dstHeight)
                            var sampleSize =
                                when (scale.ordinal) {
                                    0 -> Math.min(widthSampleSize, heightSampleSize)
                                    1 -> Math.max(widthSampleSize, heightSampleSize)
                                    else -> throw UnexpectedBranchException(0, 0)
                                }
                            if (sampleSize < 1) {
                                sampleSize = 1
                            }
                            bitmapFactoryOptions.inSampleSize = sampleSize

                            // Finally, resolve the bitmap scale.
                            val sample = sampleSize.toDouble()
                            // Computes the scale still needed after sampling. With sample 2 from
                            // the example, the factors are 1000/2000 = 0.5 and 1000/1500 ≈ 0.667,
                            // and ordinal 0 takes the larger, 0.667. With sample 4 under ordinal 1
                            // they are 1.0 and 1.333, and the smaller is 1.0.
                            val factorWidth = dstWidth / (srcWidth / sample)
                            val factorHeight = dstHeight / (srcHeight / sample)
                            var scalingFactor =
                                when (scale.ordinal) {
                                    0 -> Math.max(factorWidth, factorHeight)
                                    1 -> Math.min(factorWidth, factorHeight)
                                    else -> throw UnexpectedBranchException(0, 0)
                                }
                            // With allowInexactSize the image is never upscaled, accepting a
                            // result smaller than requested.
                            if (parameters.allowInexactSize && scalingFactor > 1.0) {
                                scalingFactor = 1.0
                            }

                            // BitmapFactory scales by inTargetDensity / inDensity. One side is set
                            // to Int.MAX_VALUE and the other to it multiplied or divided by the
                            // factor, which keeps the ratio precise. A factor of 0.667 gives a
                            // target of about two thirds of Int.MAX_VALUE, while exactly 1.0
                            // leaves inScaled false and the densities untouched.
                            bitmapFactoryOptions.inScaled = scalingFactor != 1.0
                            if (bitmapFactoryOptions.inScaled) {
                                if (scalingFactor > 1.0) {
                                    bitmapFactoryOptions.inDensity =
                                        (Int.MAX_VALUE / scalingFactor).roundToInt()
                                    bitmapFactoryOptions.inTargetDensity = Int.MAX_VALUE
                                } else {
                                    bitmapFactoryOptions.inDensity = Int.MAX_VALUE
                                    bitmapFactoryOptions.inTargetDensity =
                                        (Int.MAX_VALUE * scalingFactor).roundToInt()
                                }
                            }
                        } else {
                            bitmapFactoryOptions.inSampleSize = 1
                            bitmapFactoryOptions.inScaled = false
                        }
                    } else {
                        bitmapFactoryOptions.inSampleSize = 1
                        bitmapFactoryOptions.inScaled = false
                    }
                }

                // The full decode consumes the buffered source, and use closes it afterwards, even
                // when decoding throws.
                var bitmap = bufferedSource.use {
                    BitmapFactory.decodeStream(it.inputStream(), null, bitmapFactoryOptions)
                }

                val decodeError = safeSource.exception
                if (decodeError != null) {
                    throw decodeError
                }
                // A null bitmap with no recorded read error means the data itself could not be
                // decoded.
                if (bitmap == null) {
                    val slightlyHelpfulErrorMessage = "BitmapFactory returned a null bitmap. " +
                        "Often this means BitmapFactory could not decode the image data read from the input source " +
                        "(e.g. network, disk, or memory) as it's not encoded as a valid image format."
                    throw IllegalStateException(slightlyHelpfulErrorMessage)
                }

                // Marking the bitmap with the display density keeps the BitmapDrawable built below
                // from rescaling it for density.
                bitmap.density = context.resources.displayMetrics.densityDpi

                // Mirroring is applied before rotation, both about the bitmap's centre, by
                // composing post-operations on one matrix.
                if (isFlippedHorizontally || rotationDegrees > 0) {
                    val matrix = Matrix()
                    val cx = bitmap.width / 2f
                    val cy = bitmap.height / 2f

                    // Horizontally mirror pixels around the center.
                    if (isFlippedHorizontally) {
                        matrix.postScale(-1f, 1f, cx, cy)
                    }

                    // Rotate the image around its center.
                    if (rotationDegrees > 0) {
                        matrix.postRotate(rotationDegrees.toFloat(), cx, cy)
                    }

                    // Shift the bitmap back to the top-left corner of the drawing area.
                    val dstRect = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
                    matrix.mapRect(dstRect)
                    val dx = dstRect.left
                    if (dx != 0f || dstRect.top != 0f) {
                        matrix.postTranslate(-dx, -dstRect.top)
                    }

                    // Perform the matrix transformation.
                    val transformedWidth: Int
                    val transformedHeight: Int
                    val transformedConfig: Bitmap.Config
                    // Quarter turns swap the output's width and height; a null config falls back
                    // to ARGB_8888.
                    if (rotationDegrees != 90 && rotationDegrees != 270) {
                        transformedWidth = bitmap.width
                        transformedHeight = bitmap.height
                        transformedConfig = bitmap.config ?: Bitmap.Config.ARGB_8888
                    } else {
                        transformedWidth = bitmap.height
                        transformedHeight = bitmap.width
                        transformedConfig = bitmap.config ?: Bitmap.Config.ARGB_8888
                    }

                    val transformed = Bitmap.createBitmap(transformedWidth, transformedHeight, transformedConfig)
                    Canvas(transformed).drawBitmap(bitmap, matrix, DecodeUtils.PAINT)
                    // The decoded bitmap is recycled once drawn into the new one, which then
                    // replaces it.
                    bitmap.recycle()
                    bitmap = transformed
                }

                val resources = context.resources
                // The flag is true when sampling or density scaling was applied during decoding.
                DecodeResult(
                    BitmapDrawable(resources, bitmap),
                    bitmapFactoryOptions.inSampleSize > 1 || bitmapFactoryOptions.inScaled,
                )
            }
            11 -> IndexedAdapter(2, payload as Callback)
            // Returns an iterator over payload, read as an array for id 12 and as any Iterable for
            // id 13.
            12 ->
                (payload as Array<*>).iterator()
            13 ->
                (payload as Iterable<*>).iterator()
            14 -> ReflectionSupport.resolve((payload as ReflectedCallable).descriptor)
            15 -> PropertyZeroGetter(payload as PropertyZero)
            16 -> PropertyOneGetter(payload as PropertyOne)
            17 -> PropertyTwoGetter(payload as PropertyTwo)
            // Wraps each upper bound of the type parameter in a TypeImpl, keeping the bounds'
            // order.
            18 ->
                (payload as TypeParameterImpl).descriptor.upperBounds.map { TypeImpl(it, null) }
            // Order-independent hash of annotation values: each entry contributes its value hash
            // XOR 127 times its key hash, and the contributions are summed. Primitive and object
            // arrays are hashed by content through Arrays.hashCode, so equal arrays hash alike; a
            // null value fails the !! check.
            19 -> {
                val annotationValues = payload as Map<*, *>
                var result = 0
                for (element in annotationValues.entries) {
                    val key = element.key as String
                    val value = element.value
                    val valueHash = when (value) {
                        is BooleanArray -> Arrays.hashCode(value)
                        is CharArray -> Arrays.hashCode(value)
                        is ByteArray -> Arrays.hashCode(value)
                        is ShortArray -> Arrays.hashCode(value)
                        is IntArray -> Arrays.hashCode(value)
                        is FloatArray -> Arrays.hashCode(value)
                        is LongArray -> Arrays.hashCode(value)
                        is DoubleArray -> Arrays.hashCode(value)
                        is Array<*> -> Arrays.hashCode(value)
                        else -> value!!.hashCode()
                    }
                    // Multiplication binds tighter than infix xor, so this is valueHash xor
                    // (key.hashCode() * 127).
                    result += valueHash xor key.hashCode() * 127
                }
                result
            }
            20 ->
                ((payload as Module).getPackage(BuiltinPackages.builtinsPackage) as PackageView).memberScope
            21 -> {
                // One-shot initialisation: the stored computation runs once and is then cleared,
                // so a second invoke on the same initializer throws the AssertionError.
                val t = payload as BuiltinsInitializer
                val g = t.computation ?: throw AssertionError("JvmBuiltins instance has not been initialized properly")
                val p = g.invoke() as BuiltinsSettings
                t.computation = null
                p
            }
            22 -> {
                val t = payload as ScopeFactoryHolder
                // Applies the holder's factory to its stored argument and casts the result to
                // Scope.
                t.factory.invoke(t.argument) as Scope
            }
            23 -> {
                val lookup = payload as BuiltinClassLookup
                lookup.owner.resolve(lookup.key).toType()
            }
            24 -> {
                val settings = payload as NullabilitySettings
                // Collects the global level first, then an optional under-migration entry, then
                // one @annotation:level entry per configured annotation; 10 is only the initial
                // capacity. With no migration level and one annotation this gives two strings.
                buildList(10) {
                    add(settings.globalLevel.description)
                    val migrationLevel = settings.migrationLevel
                    if (migrationLevel != null) {
                        add("under-migration:" + migrationLevel.description)
                    }
                    for (entry in settings.annotationLevels.entries) {
                        add("@" + entry.key + ":" + (entry.value as ReportLevel).description)
                    }
                }.toTypedArray()
            }
            25 -> allValueArguments()
            26 -> allValueArguments()
            27 -> {
                val scope = payload as PackageScopeImpl
                // Reads the fragment's binary classes through its lazily computed property, then
                // builds one package-part scope per class, dropping those the resolver returns as
                // null.
                val binaryClasses = LazyValues.getValue(
                    scope.packageFragment.binaryClassesValue,
                    PackageFragmentImpl.properties[0],
                ) as Map<*, *>
                val scopes = ArrayList<Scope>()
                for (binaryClass in binaryClasses.values) {
                    val partScope = (scope.context.components as ResolverComponents).descriptorResolver
                        .createPackagePartScope(scope.packageFragment, binaryClass as BinaryClass)
                    if (partScope != null) {
                        scopes.add(partScope)
                    }
                }
                CollectionUtils.compactIfPossible(scopes).toTypedArray()
            }
            28 -> {
                // Builds a locked copy of the renderer's options. Each non-static field holding an
                // ObservableOption gets a new option in the fresh instance with the same value but
                // owned by the copy, so the two share no option objects; other fields keep the
                // fresh instance's defaults.
                val renderer = payload as Renderer
                val instance = renderer.options
                val newInstance = RendererOptions()
                val declaredFields = RendererOptions::class.java.declaredFields
                for (field in declaredFields) {
                    // Copy every non-static option field into the new instance.
                    if ((field.modifiers and 8) == 0) {
                        // Opens access so non-public fields can be read and written reflectively.
                        field.isAccessible = true
                        val option = field.get(instance) as? ObservableOption
                        if (option != null) {
                            field.name.startsWith("is")
                            var capitalizedName = field.name
                            if (capitalizedName.length > 0) {
                                capitalizedName = Character.toUpperCase(capitalizedName[0]) + capitalizedName.substring(1)
                            }
                            PropertyReference1Impl(RendererOptions::class, field.name, "get" + capitalizedName)
                            val value = option.value
                            field.set(newInstance, ObservableOption(value, newInstance))
                        }
                    }
                }
                // Two hidden annotation names are added to the exclusions, and the options are
                // locked before the new Renderer is built around them.
                newInstance.excludedAnnotations = newInstance.excludedAnnotations +
                    setOf(BuiltinNames.hiddenTypeAnnotation, BuiltinNames.hiddenParameterAnnotation)
                newInstance.locked = true
                Renderer(newInstance)
            }
            else -> (payload as TypeProjection).type
        }
    }

    /**
     * Runs the side effects for invoke's ids 0 to 2; id 2 reaches the else branch.
     */
    fun runVoid() {
        when (dispatchId) {
            // Calls payload as a one-argument function with Coordinator.sharedScope and discards
            // its result.
            0 -> {
                (payload as (Any?) -> Any?).invoke(Coordinator.sharedScope)
            }
            1 -> {
                val t = payload as ViewHolder
                // Drops the holder's callback reference.
                t.callback = null
            }
            else ->
                ((payload as kotlin.jvm.internal.x_2).z as () -> Any?).invoke()
        }
    }
}
