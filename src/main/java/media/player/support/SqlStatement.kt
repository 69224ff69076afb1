/*
 * Groups static helpers with an abstract SQL statement type whose result calls go to a delegate.
 * The helpers map a content URI into memory and walk a font's table directory to find an embedded
 * metadata table. Others register message-channel handlers, convert and compare ASCII case, search
 * view trees, flip bitmaps by EXIF orientation, copy resources into files and adjust typeface
 * weight. createLoadControl reads shared preferences, clamps the values and combines them with
 * getBufferConfig and the heap size to build the player's LoadControl. The only mutable state the
 * helpers share is the cached audioManager used by getAudioManager.
 */
package media.player.support

import allocation.BufferAllocator

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.fonts.FontStyle
import android.media.AudioManager
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.ConditionVariable
import android.os.Looper
import android.os.Process
import android.os.StrictMode
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.WindowManager
import android.widget.Button

import channel.MessageChannel

import compat.AllViewsBlock
import compat.InsetsBuilderApi29
import compat.InsetsBuilderApi30
import compat.InsetsBuilderApi31
import compat.InsetsBuilderApi34
import compat.InsetsBuilderBase
import compat.ViewApi21
import compat.WindowInsetsWrapper

import concurrent.BackgroundExecutors

import corner.CornerShape

import emoji.MetadataTable

import insets.ContextInsetsHelper

import iteration.ViewSequenceIterator

import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

import loading.LoadControl

import messaging.Codec
import messaging.Messenger

import operation.ResultSink

import playback.BufferConfig
import playback.ContextTask

import player.WindowSizeReceiver

import pooling.ListenerHolder

import query.SqlQuery

import shape.CutTreatment
import shape.RoundedTreatment
import shape.ShapeDrawable

import text.StringHelpers

import unnamed.DefaultCodec

import views.SizeListener
import views.ViewMatcher

import webview.ApiRegistrar
import webview.ClientCertRequestHandler
import webview.ViewScrollHandler

import widget.DrawableManager
import widget.TooltipApi26
import widget.TooltipHandler

/**
 * Subclasses supply the operation name, the parameters, the query flag and the delegate. The
 * binding methods forward to that delegate, and toString and createQuery read the "sql" and
 * "arguments" parameters.
 */
abstract class SqlStatement : ResultSink {
    /**
     * The field is a non-open val fixed at 8, so toString's when expression sees 8 on every
     * instance.
     */
    @JvmField
    val kind: Int = 8

    companion object {
        @JvmField
        var audioManager: AudioManager? = null

        @JvmStatic
        fun mapFile(context: Context, uri: Uri): MappedByteBuffer? {
            // Maps the whole content behind the URI read-only. Returns null if the resolver gives
            // no descriptor or any IOException occurs; other exceptions propagate.
            val contentResolver = context.contentResolver
            try {
                val descriptor = contentResolver.openFileDescriptor(uri, "r", null) ?: return null
                // The descriptor and stream are closed on leaving these blocks, but in java.nio a
                // mapped buffer stays valid after its channel closes.
                descriptor.use {
                    FileInputStream(descriptor.fileDescriptor).use { stream ->
                        val channel = stream.channel
                        val size = channel.size()
                        // Maps from 0 to the channel size, so the buffer covers the whole file.
                        // Its position starts at 0, which parseFontMetadata relies on.
                        return channel.map(FileChannel.MapMode.READ_ONLY, 0L, size)
                    }
                }
            } catch (e: IOException) {
                return null
            }
        }

        // Locates the metadata table in the font file and returns its root table.
        @JvmStatic
        fun parseFontMetadata(buffer: MappedByteBuffer): MetadataTable {
            // A duplicate has its own position and byte order, so the caller's buffer is not moved
            // by the parsing below.
            val duplicate = buffer.duplicate()
            duplicate.order(ByteOrder.BIG_ENDIAN)
            // Skips the 4-byte version field of the font header.
            duplicate.position(duplicate.position() + 4)
            // The table count is an unsigned 16-bit value. The mask keeps values above 32767 from
            // turning negative.
            val tableCount = duplicate.short.toInt() and 0xffff
            // Caps the directory scan at 100 entries. Any larger count is treated as an unreadable
            // file.
            if (tableCount > 100) {
                throw IOException("Cannot read metadata.")
            }
            // Skips the three remaining 16-bit header fields so that the position lands on the
            // first 16-byte table record.
            duplicate.position(duplicate.position() + 6)
            var index = 0
            var tableIndex = 0
            var metaOffset: Long
            // Each record holds a tag, a skipped checksum, an unsigned offset and a skipped
            // length. If no record has the wanted tag, metaOffset ends as -1 and the method throws
            // below.
            while (true) {
                if (tableIndex >= tableCount) {
                    metaOffset = -1L
                    break
                }
                val tag = duplicate.int
                duplicate.position(duplicate.position() + 4)
                metaOffset = duplicate.int.toLong() and 0xffffffffL
                duplicate.position(duplicate.position() + 4)
                if (1835365473 == tag) {
                    break
                }
                tableIndex++
            }
            if (metaOffset != -1L) {
                // Converts the absolute table offset into a relative skip from the current
                // position. For example, if the offset is 400 and the position is 44 after the
                // matching record, the skip is 356 and the position becomes 400.
                val skip = (metaOffset - duplicate.position()).toInt()
                duplicate.position(duplicate.position() + skip)
                // Skips the 12 bytes before the data-map count. The count is read as unsigned.
                duplicate.position(duplicate.position() + 12)
                val dataMapCount = duplicate.int.toLong() and 0xffffffffL
                // Each data map is 12 bytes: a tag, an offset relative to the table start, and a
                // length that is discarded. The first map whose tag matches either constant wins.
                // If none matches, the loop ends and the method throws.
                while (index < dataMapCount) {
                    val tag = duplicate.int
                    val dataOffset = duplicate.int.toLong() and 0xffffffffL
                    duplicate.int
                    if (1164798569 != tag && 1701669481 != tag) {
                        index++
                        continue
                    }
                    // Map offsets are relative to the table. For example, a data offset of 20 in a
                    // table at 400 moves the position to 420.
                    duplicate.position((dataOffset + metaOffset).toInt())
                    val table = MetadataTable()
                    // The data inside the map is little-endian, unlike the big-endian font tables
                    // read so far. The order is switched on the duplicate only.
                    duplicate.order(ByteOrder.LITTLE_ENDIAN)
                    // Reads the 32-bit offset stored at the start of the data without moving the
                    // position. Adding it to that start gives the root table's position.
                    val rootOffset = duplicate.getInt(duplicate.position())
                    val tablePosition = duplicate.position() + rootOffset
                    table.buffer = duplicate
                    table.position = tablePosition
                    // The root table stores a signed distance back to its vtable. The first short
                    // of that vtable is the vtable size that MetadataTable keeps.
                    val vtableStart = tablePosition - duplicate.getInt(tablePosition)
                    table.vtableStart = vtableStart
                    table.vtableSize = table.buffer.getShort(vtableStart).toInt()
                    return table
                }
            }
            throw IOException("Cannot read metadata.")
        }

        // Sums the elevation of all ancestors so the elevation overlay matches the parent.
        @JvmStatic
        fun applyParentOffset(button: Button, drawable: ShapeDrawable) {
            // Does nothing unless the drawable has an enabled elevation overlay.
            val overlay = drawable.state.elevationOverlay
            if (overlay != null && overlay.enabled) {
                var parent: ViewParent? = button.parent
                var elevation = 0.0f
                // The walk stops at the first parent that is not a View, such as the view
                // hierarchy's root object. For example, ancestors with elevations 2 and 4 give a
                // total of 6.
                while (parent is View) {
                    val view: View = parent
                    elevation += ViewApi21.getElevation(view)
                    parent = view.parent
                }
                val state = drawable.state
                // Updates the state and redraws only when the total changed, so repeated calls
                // with the same layout cause no extra updates.
                if (state.parentElevation != elevation) {
                    state.parentElevation = elevation
                    drawable.updateElevation()
                }
            }
        }

        @JvmStatic
        fun setTooltip(view: View, text: CharSequence?) {
            // From API 26 the platform handles tooltips itself, and none of the legacy handler
            // logic below runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                TooltipApi26.setTooltipText(view, text)
                return
            }
            val pending = TooltipHandler.pendingHandler
            // Drops a pending tooltip queued for this same view so that it cannot appear after the
            // text changes.
            if (pending != null && pending.anchor === view) {
                TooltipHandler.setPendingHandler(null)
            }
            // Null or empty text removes the tooltip. It hides the active popup only if that popup
            // belongs to this view, then removes the long-click and hover listeners.
            if (TextUtils.isEmpty(text)) {
                val active = TooltipHandler.activeHandler
                if (active != null && active.anchor === view) {
                    active.hide()
                }
                view.setOnLongClickListener(null)
                view.isLongClickable = false
                view.setOnHoverListener(null)
                return
            }
            // This method does not keep the new handler.
            TooltipHandler(view, text)
        }

        @JvmStatic
        fun setUpClientCertRequestApi(binaryMessenger: Messenger, registrar: ApiRegistrar?) {
            // All three channels share one codec: the registrar's codec if it has a holder,
            // otherwise a DefaultCodec. A null registrar also clears every handler, which
            // unregisters the three calls.
            val holder = registrar?.codecHolder
            val codec: Codec
            if (holder != null) {
                codec = holder.getCodec()
            } else {
                codec = DefaultCodec(2)
            }
            val cancelChannel = MessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.webview_flutter_android.ClientCertRequest.cancel",
                codec,
                null,
                7,
            )
            if (registrar != null) {
                // The handler's second argument selects the call: 0 for cancel, 1 for ignore and 2
                // for proceed, following the channel order here.
                cancelChannel.setMessageHandler(ClientCertRequestHandler(registrar, 0))
            } else {
                cancelChannel.setMessageHandler(null)
            }
            val ignoreChannel = MessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.webview_flutter_android.ClientCertRequest.ignore",
                codec,
                null,
                7,
            )
            if (registrar != null) {
                ignoreChannel.setMessageHandler(ClientCertRequestHandler(registrar, 1))
            } else {
                ignoreChannel.setMessageHandler(null)
            }
            val proceedChannel = MessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.webview_flutter_android.ClientCertRequest.proceed",
                codec,
                null,
                7,
            )
            if (registrar != null) {
                proceedChannel.setMessageHandler(ClientCertRequestHandler(registrar, 2))
                return
            }
            proceedChannel.setMessageHandler(null)
        }

        @JvmStatic
        fun setUpViewScrollApi(binaryMessenger: Messenger, registrar: ApiRegistrar?) {
            // Uses the same codec choice and null-registrar behaviour as
            // setUpClientCertRequestApi, across seven channels.
            val holder = registrar?.codecHolder
            val codec: Codec
            if (holder != null) {
                codec = holder.getCodec()
            } else {
                codec = DefaultCodec(2)
            }
            val scrollToChannel = MessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.webview_flutter_android.View.scrollTo",
                codec,
                null,
                7,
            )
            if (registrar != null) {
                // Handler indices 0 to 6 follow the channel order: scrollTo, scrollBy,
                // getScrollPosition, the vertical and horizontal scroll bar setters,
                // setOverScrollMode and the inset listener.
                scrollToChannel.setMessageHandler(ViewScrollHandler(registrar, 0))
            } else {
                scrollToChannel.setMessageHandler(null)
            }
            val scrollByChannel = MessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.webview_flutter_android.View.scrollBy",
                codec,
                null,
                7,
            )
            if (registrar != null) {
                scrollByChannel.setMessageHandler(ViewScrollHandler(registrar, 1))
            } else {
                scrollByChannel.setMessageHandler(null)
            }
            val scrollPositionChannel = MessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.webview_flutter_android.View.getScrollPosition",
                codec,
                null,
                7,
            )
            if (registrar != null) {
                scrollPositionChannel.setMessageHandler(ViewScrollHandler(registrar, 2))
            } else {
                scrollPositionChannel.setMessageHandler(null)
            }
            val verticalBarChannel = MessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.webview_flutter_android.View.setVerticalScrollBarEnabled",
                codec,
                null,
                7,
            )
            if (registrar != null) {
                verticalBarChannel.setMessageHandler(ViewScrollHandler(registrar, 3))
            } else {
                verticalBarChannel.setMessageHandler(null)
            }
            val horizontalBarChannel = MessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.webview_flutter_android.View.setHorizontalScrollBarEnabled",
                codec,
                null,
                7,
            )
            if (registrar != null) {
                horizontalBarChannel.setMessageHandler(ViewScrollHandler(registrar, 4))
            } else {
                horizontalBarChannel.setMessageHandler(null)
            }
            val overScrollChannel = MessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.webview_flutter_android.View.setOverScrollMode",
                codec,
                null,
                7,
            )
            if (registrar != null) {
                overScrollChannel.setMessageHandler(ViewScrollHandler(registrar, 5))
            } else {
                overScrollChannel.setMessageHandler(null)
            }
            val insetListenerChannel = MessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.webview_flutter_android.View.setInsetListenerToSetInsetsToZero",
                codec,
                null,
                7,
            )
            if (registrar != null) {
                insetListenerChannel.setMessageHandler(ViewScrollHandler(registrar, 6))
                return
            }
            insetListenerChannel.setMessageHandler(null)
        }

        @JvmStatic
        fun toLowerAscii(s: String): String {
            val length = s.length
            var i = 0
            while (i < length) {
                val charAt = s[i]
                if (charAt >= 'A' && charAt <= 'Z') {
                    // Copies the string only once, at the first uppercase letter. The inner loop
                    // continues from that index, because earlier characters are already known to
                    // need no change.
                    val chars = s.toCharArray()
                    while (i < length) {
                        val c = chars[i]
                        if (c >= 'A' && c <= 'Z') {
                            // ASCII upper and lower case differ only in bit 0x20. For example, 'A'
                            // (0x41) xor 0x20 is 0x61, which is 'a'.
                            chars[i] = (c.code xor 0x20).toChar()
                        }
                        i++
                    }
                    return String(chars)
                }
                i++
            }
            return s
        }

        @JvmStatic
        fun toUpperAscii(s: String): String {
            val length = s.length
            var i = 0
            while (i < length) {
                val charAt = s[i]
                if (charAt >= 'a' && charAt <= 'z') {
                    val chars = s.toCharArray()
                    while (i < length) {
                        val c = chars[i]
                        if (c >= 'a' && c <= 'z') {
                            chars[i] = (c.code xor 0x20).toChar()
                        }
                        i++
                    }
                    return String(chars)
                }
                i++
            }
            return s
        }

        @JvmStatic
        fun findMatchingView(view: View?, matcher: ViewMatcher): Boolean {
            if (view != null) {
                if (!matcher.matches(view)) {
                    if (view is ViewGroup) {
                        var i = 0
                        while (i < view.childCount) {
                            if (findMatchingView(view.getChildAt(i), matcher)) {
                                return true
                            }
                            i++
                        }
                        return false
                    }
                    return false
                }
                return true
            }
            return false
        }

        @JvmStatic
        fun getExceptionDetails(exception: Throwable): ArrayList<Any?> {
            val list = ArrayList<Any?>(3)
            list.add(exception.toString())
            list.add(exception.javaClass.simpleName)
            list.add("Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception))
            return list
        }

        // Only mirrored orientations are handled here; the others are returned unchanged.
        @JvmStatic
        fun applyExifOrientation(bitmap: Bitmap?, orientation: Int): Bitmap? {
            // A null bitmap is returned as null.
            if (bitmap != null) {
                when (orientation) {
                    // Rotations are not applied here, so the bitmap comes back unchanged for these
                    // values.
                    ExifInterface.ORIENTATION_NORMAL, ExifInterface.ORIENTATION_ROTATE_180,
                    ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_ROTATE_270 -> {
                    }
                    ExifInterface.ORIENTATION_FLIP_HORIZONTAL, ExifInterface.ORIENTATION_FLIP_VERTICAL,
                    ExifInterface.ORIENTATION_TRANSPOSE, ExifInterface.ORIENTATION_TRANSVERSE -> {
                        val width = bitmap.width
                        val height = bitmap.height
                        val matrix = Matrix()
                        if (orientation != ExifInterface.ORIENTATION_FLIP_HORIZONTAL) {
                            if (orientation != ExifInterface.ORIENTATION_TRANSVERSE) {
                                if (orientation != ExifInterface.ORIENTATION_FLIP_VERTICAL) {
                                    if (orientation != ExifInterface.ORIENTATION_TRANSPOSE) {
                                        return bitmap
                                    }
                                    // FLIP_VERTICAL and TRANSPOSE flip vertically, and FLIP_HORIZONTAL and
                                    // TRANSVERSE flip horizontally, all about the bitmap's centre.
                                    matrix.setScale(1.0f, -1.0f, width / 2.0f, height / 2.0f)
                                } else {
                                    matrix.setScale(1.0f, -1.0f, width / 2.0f, height / 2.0f)
                                }
                            } else {
                                matrix.setScale(-1.0f, 1.0f, width / 2.0f, height / 2.0f)
                            }
                        } else {
                            matrix.setScale(-1.0f, 1.0f, width / 2.0f, height / 2.0f)
                        }
                        // A scale of -1 about the centre mirrors the image in place. The final
                        // argument turns on filtering.
                        val result = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
                        // When a new bitmap is created, the input is recycled, so callers must use
                        // only the returned bitmap afterwards.
                        if (result !== bitmap) {
                            bitmap.recycle()
                        }
                        return result
                    }
                    else -> {
                        StringHelpers.logWithInt("Unknown EXIF orientation: ", orientation, "ImageUtils")
                        return bitmap
                    }
                }
            }
            return bitmap
        }

        // "custom" picks a preset by back ratio; "balanced" and unknown presets use the middle sizes.
        @JvmStatic
        fun getBufferConfig(preset: String, backRatio: Double): BufferConfig {
            // Removes leading and trailing characters at or below a space before the names are
            // compared.
            val trimmed = preset.trim { it <= ' ' }
            if (trimmed == "seekFast") {
                return BufferConfig(8000, 250, 750)
            }
            if (trimmed == "stable") {
                return BufferConfig(30000, 1500, 2500)
            }
            if (trimmed == "custom") {
                // For example, 0.05 gives seekFast, 0.15 gives balanced and 0.25 gives stable.
                // Both bounds are inclusive. The recursion always ends after one step because the
                // named presets never recurse.
                if (backRatio <= 0.1) {
                    return getBufferConfig("seekFast", backRatio)
                }
                if (backRatio >= 0.22) {
                    return getBufferConfig("stable", backRatio)
                }
                return getBufferConfig("balanced", backRatio)
            }
            return BufferConfig(15000, 500, 1000)
        }

        @JvmStatic
        fun reportWindowSize(context: Context, listener: SizeListener) {
            // If the context does not unwrap to an Activity, the method returns without calling
            // the listener.
            val activity = findActivity(context)
            if (activity != null) {
                val sdk = Build.VERSION.SDK_INT
                val bounds: Rect
                if (sdk >= Build.VERSION_CODES.R) {
                    // From API 30, uses the maximum window bounds. Older versions use the
                    // display's real size with its origin at 0,0.
                    bounds = activity.getSystemService(WindowManager::class.java)!!.maximumWindowMetrics.bounds
                } else {
                    val systemService = activity.getSystemService("window")
                    val defaultDisplay = (systemService as WindowManager).defaultDisplay
                    val point = Point()
                    defaultDisplay.getRealSize(point)
                    bounds = Rect(0, 0, point.x, point.y)
                }
                val insets: WindowInsetsWrapper
                if (sdk >= Build.VERSION_CODES.R) {
                    if (sdk < Build.VERSION_CODES.R) {
                        throw Exception("Incompatible SDK version")
                    }
                    insets = ContextInsetsHelper.INSTANCE.currentWindowInsets(activity)
                } else {
                    insets = (if (sdk >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) InsetsBuilderApi34()
                    else if (sdk >= Build.VERSION_CODES.S) InsetsBuilderApi31()
                    else if (sdk >= Build.VERSION_CODES.R) InsetsBuilderApi30()
                    else if (sdk >= Build.VERSION_CODES.Q) InsetsBuilderApi29()
                    else InsetsBuilderBase()).build()
                }
                val left = bounds.left
                val top = bounds.top
                val right = bounds.right
                val bottom = bounds.bottom
                // Rejects inverted bounds before measuring. The messages include both values.
                if (left > right) {
                    val message = StringHelpers.concat(left, right, "Left must be less than or equal to right, left: ", ", right: ")
                    throw IllegalArgumentException(message)
                }
                if (top > bottom) {
                    val message = StringHelpers.concat(top, bottom, "top must be less than or equal to bottom, top: ", ", bottom: ")
                    throw IllegalArgumentException(message)
                }
                // For example, bounds of 0,0,1080,2400 report a width of 1080 and a height of
                // 2400, together with the context's display density.
                val width = Rect(left, top, right, bottom).width().toFloat()
                val height = Rect(left, top, right, bottom).height().toFloat()
                val density = context.resources.displayMetrics.density
                (listener as WindowSizeReceiver).onWindowSize(width, height, density)
                return
            }
        }

        @JvmStatic
        fun initViewTags(view: View) {
            // The iterator is linked to an AllViewsBlock for the given root, and each view it
            // yields is visited in the loop.
            val iterator = ViewSequenceIterator()
            val block = AllViewsBlock(view, iterator)
            block.scope = iterator
            iterator.nextStep = block
            while (iterator.hasNext()) {
                val child = iterator.next()
                // A ListenerHolder is created and stored under this tag on first visit, so later
                // lookups on the same view get the same holder.
                var holder = child.getTag(2131362161) as ListenerHolder?
                if (holder == null) {
                    holder = ListenerHolder()
                    child.setTag(2131362161, holder)
                }
                val listeners = holder.listeners
                val lastIndex = listeners.lastIndex
                if (-1 < lastIndex) {
                    listeners[lastIndex]!!
                    throw ClassCastException()
                }
            }
        }

        @JvmStatic
        fun closeQuietly(closeable: Closeable?) {
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (e: IOException) {
                }
            }
        }

        @JvmStatic
        fun copyResourceToFile(file: File, resources: Resources, id: Int): Boolean {
            var stream: InputStream? = null
            try {
                // If the resource id is not found, the exception propagates. The finally block
                // still runs, and closeQuietly accepts the null stream.
                stream = resources.openRawResource(id)
                return copyStreamToFile(file, stream)
            } finally {
                closeQuietly(stream)
            }
        }

        @JvmStatic
        fun copyStreamToFile(file: File, stream: InputStream): Boolean {
            // Allows disk writes on this thread for the copy. The previous policy is restored in
            // finally on every exit path.
            val policy = StrictMode.allowThreadDiskWrites()
            var output: FileOutputStream? = null
            try {
                // Passing false truncates any existing file. This method does not close the input
                // stream, so the caller still owns it.
                output = FileOutputStream(file, false)
                val buffer = ByteArray(1024)
                while (true) {
                    val read = stream.read(buffer)
                    if (read == -1) {
                        break
                    }
                    output.write(buffer, 0, read)
                }
                return true
            } catch (e: IOException) {
                Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: " + e.message)
                return false
            } finally {
                closeQuietly(output)
                StrictMode.setThreadPolicy(policy)
            }
        }

        @JvmStatic
        fun createCornerTreatment(type: Int): CornerShape {
            if (type != 0) {
                if (type != 1) {
                    return RoundedTreatment()
                }
                return CutTreatment()
            }
            return RoundedTreatment()
        }

        @JvmStatic
        fun createLoadControl(context: Context): LoadControl {
            val sharedPreferences = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
            var cacheSizeMb = 500
            val defaultCacheSizeMb = 500L
            try {
                // The size is normally stored as a Long. If it was stored as another type, the
                // read throws ClassCastException and the value is parsed from a String instead. A
                // missing or unparsable value keeps 500.
                cacheSizeMb = sharedPreferences.getLong("flutter.mpvCacheSizeMb_v1", defaultCacheSizeMb).toInt()
            } catch (e: ClassCastException) {
                val string = sharedPreferences.getString("flutter.mpvCacheSizeMb_v1", null)
                if (string != null) {
                    try {
                        cacheSizeMb = Integer.parseInt(string)
                    } catch (e2: NumberFormatException) {
                    }
                }
            }
            // Clamps the cache size to between 200 and 2048 MB.
            val cacheMb = Math.max(200, Math.min(2048, cacheSizeMb))
            var preset = sharedPreferences.getString("flutter.playbackBufferPreset_v1", null)
            if (preset == null) {
                preset = "seekFast"
            }
            val trimmed = preset.trim { it <= ' ' }
            // The default back ratio depends on the preset: 0.15 for balanced, 0.25 for stable and
            // 0.05 for any other value, including custom.
            var backRatio = if (trimmed == "balanced") 0.15 else if (trimmed == "stable") 0.25 else 0.05
            val ratioString = sharedPreferences.getString("flutter.playbackBufferBackRatio_v1", null)
            if (ratioString != null) {
                // If the stored text begins with this fixed 40-character prefix, those 40
                // characters are removed before parsing. Text that cannot be parsed keeps the
                // default ratio.
                val value = if (ratioString.startsWith("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBEb3VibGUu")) ratioString.substring(40) else ratioString
                try {
                    backRatio = java.lang.Double.parseDouble(value)
                } catch (e: NumberFormatException) {
                }
            }
            // Clamps the ratio to between 0 and 0.3. getBufferConfig also receives this clamped
            // value.
            val clampedRatio = Math.max(0.0, Math.min(0.3, backRatio))
            val maxMemory = Runtime.getRuntime().maxMemory()
            // The memory budget is a quarter of the maximum heap, clamped to between 64 and 512
            // MB, or 256 MB if the heap size is unknown. For example, a 512 MB heap gives 128 MB.
            // With a cache of 500 MB, bufferMb becomes 128.
            val bufferMb = Math.min(
                cacheMb,
                if (maxMemory <= 0L) 256 else Math.max(64, Math.min(512, Math.round((maxMemory / 1048576L).toInt() * 0.25f))),
            )
            // bufferMb is at most 512, so the product is at most 536870912 and fits in an Int.
            val targetBytes = bufferMb * 1048576
            // For example, 128 MB with a ratio of 0.05 rounds 6.4 to 6 MB. Each megabyte becomes
            // 1000 ms below, so the back buffer is 6000 ms.
            val backBufferMb = Math.max(0, Math.min(bufferMb, Math.round((bufferMb * clampedRatio).toFloat())))
            // The raw preset is passed here because getBufferConfig trims it itself.
            val config = getBufferConfig(preset, clampedRatio)
            val backBufferMs = backBufferMb * 1000
            LoadControl.checkAtLeast(backBufferMs, 0, "backBufferDurationMs", "0")
            val minBufferMs = config.minBufferMs
            val bufferForPlaybackMs = config.bufferForPlaybackMs
            val afterRebufferMs = config.bufferForPlaybackAfterRebufferMs
            LoadControl.checkAtLeast(bufferForPlaybackMs, 0, "bufferForPlaybackMs", "0")
            LoadControl.checkAtLeast(afterRebufferMs, 0, "bufferForPlaybackAfterRebufferMs", "0")
            // These checks check the config's values against each other and against the fixed
            // maximum of 600000 ms before LoadControl is built.
            LoadControl.checkAtLeast(minBufferMs, bufferForPlaybackMs, "minBufferMs", "bufferForPlaybackMs")
            LoadControl.checkAtLeast(minBufferMs, afterRebufferMs, "minBufferMs", "bufferForPlaybackAfterRebufferMs")
            LoadControl.checkAtLeast(600000, minBufferMs, "maxBufferMs", "minBufferMs")
            val allocator = BufferAllocator()
            return LoadControl(allocator, minBufferMs, 600000, bufferForPlaybackMs, afterRebufferMs, targetBytes, backBufferMs, true)
        }

        @JvmStatic
        fun equalsIgnoreCaseAscii(s: String, other: String): Boolean {
            val length = s.length
            if (s !== other) {
                if (length == other.length) {
                    for (i in 0 until length) {
                        val charAt = s[i]
                        val otherCharAt = other[i]
                        if (charAt != otherCharAt) {
                            val c = ((charAt.code or 0x20) - 97).toChar()
                            if (c >= '\u001a' || c != ((otherCharAt.code or 0x20) - 97).toChar()) {
                                return false
                            }
                        }
                    }
                    return true
                }
                return false
            }
            return true
        }

        @JvmStatic
        fun getElement(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext.Element? {
            if (element.key == key) {
                return element
            }
            return null
        }

        @JvmStatic
        fun findActivity(context: Context?): Activity? {
            if (context == null) {
                return null
            }
            if (context is Activity) {
                return context
            }
            if (context is ContextWrapper) {
                return findActivity(context.baseContext)
            }
            return null
        }

        @JvmStatic
        @Synchronized
        fun getAudioManager(context: Context): AudioManager {
            val applicationContext = context.applicationContext
            if (applicationContext != null) {
                audioManager = null
            }
            val cached = audioManager
            if (cached != null) {
                return cached
            }
            val looper = Looper.myLooper()
            // A thread with a looper other than the main one fetches the service on the background
            // executor and blocks until the task opens the condition. The main thread and threads
            // without a looper fetch it directly.
            if (looper != null && looper != Looper.getMainLooper()) {
                val condition = ConditionVariable()
                BackgroundExecutors.getExecutor().execute(ContextTask(applicationContext, condition))
                condition.block()
                return audioManager!!
            }
            val systemService = applicationContext.getSystemService("audio") as AudioManager
            audioManager = systemService
            return systemService
        }

        @JvmStatic
        fun getDrawable(context: Context, id: Int): Drawable? {
            return DrawableManager.get().getDrawable(context, id)
        }

        @JvmStatic
        fun createTempFontFile(context: Context): File? {
            val cacheDir = context.cacheDir ?: return null
            val prefix = ".font" + Process.myPid() + "-" + Process.myTid() + "-"
            // createNewFile fails if the file exists, so suffixes 0 to 99 are tried in turn. The
            // method returns null after 100 failures or if there is no cache directory. The caller
            // must delete the file.
            for (i in 0 until 100) {
                val file = File(cacheDir, prefix + i)
                try {
                    if (file.createNewFile()) {
                        return file
                    }
                } catch (e: IOException) {
                }
            }
            return null
        }

        @JvmStatic
        fun isUtf8StartByte(b: Byte): Boolean {
            return b > -65
        }

        @JvmStatic
        fun adjustTypefaceWeight(configuration: Configuration, typeface: Typeface?): Typeface? {
            // Applies only from API 31, and only when the adjustment is set (not Int.MAX_VALUE)
            // and nonzero. Otherwise the method returns null, meaning no adjusted typeface.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && configuration.fontWeightAdjustment != Int.MAX_VALUE &&
                configuration.fontWeightAdjustment != 0 && typeface != null
            ) {
                val weight = typeface.weight
                // The result is clamped to the FontStyle weight range. For example, 400 + 300
                // gives 700, and 900 + 300 is clamped to 1000.
                var adjusted = configuration.fontWeightAdjustment + weight
                var bound = FontStyle.FONT_WEIGHT_MIN
                if (adjusted >= FontStyle.FONT_WEIGHT_MIN) {
                    bound = FontStyle.FONT_WEIGHT_MAX
                    if (adjusted > FontStyle.FONT_WEIGHT_MAX) {
                        adjusted = bound
                    }
                } else {
                    adjusted = bound
                }
                return Typeface.create(typeface, adjusted, typeface.isItalic)
            }
            return null
        }

        @JvmStatic
        fun removeElement(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext {
            return if (element.key == key) EmptyCoroutineContext else element
        }
    }

    override fun bindValue(value: Any?, name: String) {
        // getDelegate is called again on each call, so binding follows whatever delegate the
        // subclass returns at that moment.
        getDelegate().bindValue(value, name)
    }

    override fun bindNullValue(value: Any?) {
        getDelegate().bindNullValue(value)
    }

    /**
     * True only when the parameter is Boolean true. A missing value or any other value gives
     * false.
     */
    open fun hasNoResult(): Boolean = getParameter("noResult") == true

    override fun toString() =
        when (kind) {
            // Formats the operation, the SQL text and the argument list, separated by spaces.
            // Missing parameters print as null.
            8 -> "${getOperation()} ${getParameter("sql") as String?} ${getParameter("arguments") as List<*>?}"
            else -> super.toString()
        }

    abstract fun getOperation(): String

    abstract fun isQuery(): Boolean

    abstract fun getDelegate(): ResultSink

    abstract fun bindArguments(arguments: ArrayList<Any?>)

    abstract fun getParameter(name: String): Any?

    @Suppress("UNCHECKED_CAST")
    open fun createQuery(): SqlQuery =
        SqlQuery(
            getParameter("sql") as String?,
            getParameter("arguments") as List<Any?>?,
        )
}
