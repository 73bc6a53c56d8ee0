// Stand-in for android.graphics.pdf.PdfDocument under Robolectric (its native side is missing here):
// pages draw into bitmaps, writeTo makes a plain PDF with one JPEG image per page.
package com.welribex.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfDocument
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(PdfDocument::class)
open class ShadowPdfDocument {
    private val done = mutableListOf<Pair<PdfDocument.PageInfo, Bitmap>>()
    private var current: PdfDocument.Page? = null
    private var currentBitmap: Bitmap? = null
    private var closed = false

    @Implementation
    protected fun __constructor__() {
    }

    @Implementation
    protected fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page {
        check(!closed) { "document is closed!" }
        check(current == null) { "Previous page not finished!" }
        val bitmap = Bitmap.createBitmap(info.pageWidth, info.pageHeight, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        val canvas = Canvas(bitmap)
        info.contentRect?.let {
            canvas.clipRect(it)
            canvas.translate(it.left.toFloat(), it.top.toFloat())
        }
        val page = ReflectionHelpers.callConstructor(
            PdfDocument.Page::class.java,
            ClassParameter.from(Canvas::class.java, canvas),
            ClassParameter.from(PdfDocument.PageInfo::class.java, info),
        )
        current = page
        currentBitmap = bitmap
        return page
    }

    @Implementation
    protected fun finishPage(page: PdfDocument.Page) {
        check(!closed) { "document is closed!" }
        require(page === current) { "invalid page" }
        done += page.info to currentBitmap!!
        ReflectionHelpers.callInstanceMethod<Any>(page, "finish")
        current = null
        currentBitmap = null
    }

    @Implementation
    protected fun getPages(): List<PdfDocument.PageInfo> = done.map { it.first }

    /**
     * Unlike PdfDocument, which writes vector page content, this stores each page as one JPEG
     * image at quality 90, so text in the output cannot be selected or searched.
     */
    @Implementation
    protected fun writeTo(out: OutputStream) {
        check(!closed) { "document is closed!" }
        check(current == null) { "Current page not finished!" }
        val pdf = ByteArrayOutputStream()
        val offsets = mutableListOf<Int>()
        fun text(s: String) = pdf.write(s.toByteArray(Charsets.ISO_8859_1))
        fun obj(body: String, stream: ByteArray? = null) {
            offsets += pdf.size()
            text("${offsets.size} 0 obj\n$body\n")
            if (stream != null) {
                text("stream\n")
                pdf.write(stream)
                text("\nendstream\n")
            }
            text("endobj\n")
        }

        text("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n")
        // objects: 1 catalog, 2 page tree, then per page: page, content, image
        val kids = done.indices.joinToString(" ") { "${3 + it * 3} 0 R" }
        obj("<< /Type /Catalog /Pages 2 0 R >>")
        obj("<< /Type /Pages /Kids [$kids] /Count ${done.size} >>")
        for ((i, entry) in done.withIndex()) {
            val (info, bitmap) = entry
            val w = info.pageWidth
            val h = info.pageHeight
            val n = 3 + i * 3
            val jpeg = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
            val content = "q $w 0 0 $h 0 0 cm /Im0 Do Q".toByteArray(Charsets.ISO_8859_1)
            obj("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $w $h] " +
                "/Resources << /XObject << /Im0 ${n + 2} 0 R >> >> /Contents ${n + 1} 0 R >>")
            obj("<< /Length ${content.size} >>", content)
            obj("<< /Type /XObject /Subtype /Image /Width ${bitmap.width} /Height ${bitmap.height} " +
                "/ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length ${jpeg.size} >>", jpeg)
        }
        val xref = pdf.size()
        text("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { text(String.format("%010d 00000 n \n", it)) }
        text("trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        pdf.writeTo(out)
    }

    @Implementation
    protected fun close() {
        done.forEach { it.second.recycle() }
        done.clear()
        currentBitmap?.recycle()
        current = null
        currentBitmap = null
        closed = true
    }
}
