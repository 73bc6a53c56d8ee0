/*
 * Renders contacts onto white canvases with a colored header band, then exports them either as
 * JPEG images in the shared Pictures folder or as a multi-page A4 PDF in the app's external
 * documents folder. Image export sorts a contact's visit history by date and splits it into
 * one-entry pages. Each page is drawn on a 1080x1920 bitmap by createContactHistoryBitmap and
 * drawContactHistoryOnCanvas, then passed to saveBitmapToGallery. PDF export draws each contact
 * with drawContactOnCanvas directly onto a page canvas. Both public functions catch Exception,
 * print it and report the outcome only as a Boolean.
 */
package com.welribex.app.util

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.welribex.app.R
import com.welribex.app.data.model.Contact
import com.welribex.app.data.model.VisitHistory
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds no fields: every call builds its own Paints, date formatters and bitmaps, so nothing
 * carries over between calls.
 */
object ExportHelper {

    /**
     * Export a contact's visit history as images to the gallery, one image per page
     */
    fun exportContactAsImage(context: Context, contact: Contact, histories: List<VisitHistory>): Boolean {
        return try {
            // Pages run oldest first. sortedBy is stable, so entries with equal dates keep their
            // input order.
            val sortedHistories = histories.sortedBy { it.date }
            // One history entry goes on each image: an entry showing all six fields already reaches
            // down to the photo row at 78% of the height, so 13 entries give 13 images.
            val entriesPerPage = 1
            // An empty history still yields one page holding an empty chunk, which makes the
            // drawer show the contact's own fields instead. Otherwise 13 entries give 13
            // single-item chunks and a page count of 13.
            val pages = if (sortedHistories.isEmpty()) listOf(emptyList()) else sortedHistories.chunked(entriesPerPage)
            var allSaved = true
            // A failed save does not stop the loop: later pages are still written and only the
            // final result becomes false. An exception escaping the drawing skips the remaining
            // pages and reaches the catch, and pages already saved stay in the gallery.
            pages.forEachIndexed { index, chunk ->
                val bitmap = createContactHistoryBitmap(context, contact, chunk, index + 1, pages.size)
                // The timestamp is read again for each page and the 1-based page index is
                // appended, so the pages of one export get distinct names.
                // A path separator in the name would point the file outside the folder.
                val saved = saveBitmapToGallery(context, bitmap, "welribex_${contact.name.replace(File.separatorChar, '_')}_${System.currentTimeMillis()}_${index + 1}")
                if (!saved) allSaved = false
            }
            allSaved
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Export multiple contacts as a PDF document
     */
    fun exportContactsAsPdf(context: Context, contacts: List<Contact>): Boolean {
        return try {
            // Pages are opened with startPage and closed with finishPage in strict pairs, because
            // a new page may start only after the previous one is finished.
            val pdfDocument = PdfDocument()
            val pageWidth = 595 // A4 width in points
            val pageHeight = 842 // A4 height in points

            // Each contact gets one page, numbered from 1. At 595 by 842 points, the title text is
            // 35.7 points and the detail rows start 252.6 points down.
            contacts.forEachIndexed { index, contact ->
                val pageInfo = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, index + 1).create()
                val page = pdfDocument.startPage(pageInfo)
                val canvas: Canvas = page.canvas

                drawContactOnCanvas(context, canvas, contact, pageWidth, pageHeight)

                pdfDocument.finishPage(page)
            }

            // Save PDF
            val fileName = "welribex_export_${System.currentTimeMillis()}.pdf"
            // The PDF goes into the app-specific Documents/Exports folder and is not registered
            // with MediaStore. Its name carries only a millisecond timestamp.
            val dir = File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Exports")
            if (!dir.exists()) dir.mkdirs()
            val file = File(dir, fileName)

            // close runs in finally, so the document's native resources are released even when
            // opening or writing the file throws. The exception still reaches the outer catch,
            // which returns false.
            try {
                FileOutputStream(file).use { outputStream -> pdfDocument.writeTo(outputStream) }
            } finally {
                pdfDocument.close()
            }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Draws one contact onto a fresh 1080x1920 ARGB_8888 bitmap, which is 1080*1920*4 = 8,294,400
     * bytes of pixels. The caller owns the returned bitmap.
     */
    private fun createContactBitmap(context: Context, contact: Contact): Bitmap {
        val width = 1080
        val height = 1920
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        drawContactOnCanvas(context, canvas, contact, width, height)

        return bitmap
    }

    /**
     * Every position and text size is a fraction of width or height, so the same drawing fits both
     * the 1080x1920 bitmap and the 595x842 PDF page. It draws the background, header band, name,
     * relationship and non-blank detail fields, but no photos.
     */
    private fun drawContactOnCanvas(context: Context, canvas: Canvas, contact: Contact, width: Int, height: Int) {
        // Background
        val bgPaint = Paint().apply { color = Color.WHITE }
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), bgPaint)

        // Top accent bar
        val accentPaint = Paint().apply { color = Color.parseColor("#E8618C") }
        // The band covers the top 15% of the height, which is 288 px on a 1920 px bitmap. The
        // name's baseline at 10% sits inside the band, so it is drawn in white.
        canvas.drawRect(0f, 0f, width.toFloat(), height * 0.15f, accentPaint)

        // Title
        val titlePaint = Paint().apply {
            color = Color.WHITE
            textSize = width * 0.06f
            typeface = Typeface.DEFAULT_BOLD
            isAntiAlias = true
        }
        canvas.drawText(contact.name, width * 0.08f, height * 0.1f, titlePaint)

        // Relationship badge
        val badgePaint = Paint().apply {
            color = Color.parseColor("#E8618C")
            textSize = width * 0.035f
            typeface = Typeface.DEFAULT_BOLD
            isAntiAlias = true
        }
        // The relationship baseline at 22% lies below both the band and the divider at 16%.
        canvas.drawText(contact.relationship, width * 0.08f, height * 0.22f, badgePaint)

        // Content area
        val contentPaint = Paint().apply {
            color = Color.parseColor("#1A1A2E")
            textSize = width * 0.04f
            isAntiAlias = true
        }
        val labelPaint = Paint().apply {
            color = Color.parseColor("#6B7280")
            textSize = width * 0.035f
            isAntiAlias = true
        }

        // Uses a fixed pattern and the default locale. Dates are rendered in the device's default
        // time zone.
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // Detail rows start at 30% of the height. On a 1920 px bitmap, lineHeight is 115.2, so
        // each shown field advances 69.12 + 115.2 = 184.32 px.
        var y = height * 0.3f
        val lineHeight = height * 0.06f

        val directionStr = if (contact.isVisitedByMe) context.getString(R.string.i_visited) else context.getString(R.string.they_visited)
        // A zero amount gives an empty string, which the blank check below drops, so no cash row
        // appears. An amount of 12.5 becomes the income or expense label plus 12.50, using the
        // default locale's decimal separator.
        val cashStr = if (contact.cashAmount != 0.0)
            "${if (contact.isIncome) context.getString(R.string.cash_income) else context.getString(R.string.cash_expense)} ${String.format("%.2f", contact.cashAmount)}"
        else ""

        val infoItems = listOf(
            context.getString(R.string.date_label) to sdf.format(Date(contact.date)),
            context.getString(R.string.visit_direction) to directionStr,
            context.getString(R.string.gift_given) to contact.giftGiven,
            context.getString(R.string.gift_received) to contact.giftReceived,
            context.getString(R.string.cash_label) to cashStr,
            context.getString(R.string.home_address) to contact.homeAddress
        )

        for ((label, value) in infoItems) {
            // A blank value drops its label as well and takes no vertical space, so the following
            // rows move up.
            if (value.isNotBlank()) {
                canvas.drawText(label, width * 0.08f, y, labelPaint)
                y += lineHeight * 0.6f
                canvas.drawText(value, width * 0.08f, y, contentPaint)
                y += lineHeight
            }
        }

        // Divider line
        val linePaint = Paint().apply {
            color = Color.parseColor("#E5E7EB")
            strokeWidth = 2f
        }
        // This is drawn last, but at 16% of the height it falls between the band and the
        // relationship text, so it covers neither.
        canvas.drawLine(width * 0.08f, height * 0.16f, width * 0.92f, height * 0.16f, linePaint)
    }

    /**
     * Same 1080x1920 ARGB_8888 target as createContactBitmap, but for one page of a paged history
     * export.
     */
    private fun createContactHistoryBitmap(
        context: Context,
        contact: Contact,
        histories: List<VisitHistory>,
        pageIndex: Int,
        pageCount: Int
    ): Bitmap {
        val width = 1080
        val height = 1920
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawContactHistoryOnCanvas(context, canvas, contact, histories, width, height, pageIndex, pageCount)
        return bitmap
    }

    /**
     * The header matches drawContactOnCanvas. The body shows either the contact's own fields (for
     * an empty history) or the given entries with separators between them, followed by a row of
     * photo thumbnails.
     */
    private fun drawContactHistoryOnCanvas(
        context: Context,
        canvas: Canvas,
        contact: Contact,
        histories: List<VisitHistory>,
        width: Int,
        height: Int,
        pageIndex: Int,
        pageCount: Int
    ) {
        val bgPaint = Paint().apply { color = Color.WHITE }
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), bgPaint)

        val accentPaint = Paint().apply { color = Color.parseColor("#E8618C") }
        canvas.drawRect(0f, 0f, width.toFloat(), height * 0.15f, accentPaint)

        val titlePaint = Paint().apply {
            color = Color.WHITE
            textSize = width * 0.06f
            typeface = Typeface.DEFAULT_BOLD
            isAntiAlias = true
        }
        canvas.drawText(contact.name, width * 0.08f, height * 0.1f, titlePaint)

        val badgePaint = Paint().apply {
            color = Color.parseColor("#E8618C")
            textSize = width * 0.035f
            typeface = Typeface.DEFAULT_BOLD
            isAntiAlias = true
        }
        canvas.drawText(contact.relationship, width * 0.08f, height * 0.22f, badgePaint)

        // The page counter appears only on multi-page exports. It is right-aligned with the same
        // 8% margin the title uses on the left, so "2 / 13" ends at x = 993.6 on a 1080 px bitmap,
        // sharing the title's baseline inside the band.
        if (pageCount > 1) {
            val pageLabel = "$pageIndex / $pageCount"
            val pageLabelPaint = Paint().apply {
                color = Color.WHITE
                textSize = width * 0.035f
                isAntiAlias = true
            }
            val pageLabelWidth = pageLabelPaint.measureText(pageLabel)
            canvas.drawText(pageLabel, width - pageLabelWidth - width * 0.08f, height * 0.1f, pageLabelPaint)
        }

        val contentPaint = Paint().apply {
            color = Color.parseColor("#1A1A2E")
            textSize = width * 0.038f
            isAntiAlias = true
        }
        val labelPaint = Paint().apply {
            color = Color.parseColor("#6B7280")
            textSize = width * 0.034f
            isAntiAlias = true
        }

        val linePaint = Paint().apply {
            color = Color.parseColor("#E5E7EB")
            strokeWidth = 2f
        }
        canvas.drawLine(width * 0.08f, height * 0.16f, width * 0.92f, height * 0.16f, linePaint)

        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        var y = height * 0.3f
        // This layout is tighter than the single-contact one: 105.6 px per line, so each field
        // advances 63.36 + 105.6 = 168.96 px from its start at 576.
        val lineHeight = height * 0.055f

        // An empty list is what exportContactAsImage passes for a contact without history. This
        // branch returns early, so no thumbnails are drawn.
        if (histories.isEmpty()) {
            val directionStr = if (contact.isVisitedByMe) context.getString(R.string.i_visited) else context.getString(R.string.they_visited)
            val cashStr = if (contact.cashAmount != 0.0)
                "${if (contact.isIncome) context.getString(R.string.cash_income) else context.getString(R.string.cash_expense)} ${String.format("%.2f", contact.cashAmount)}"
            else ""

            val infoItems = listOf(
                context.getString(R.string.date_label) to sdf.format(Date(contact.date)),
                context.getString(R.string.visit_direction) to directionStr,
                context.getString(R.string.gift_given) to contact.giftGiven,
                context.getString(R.string.gift_received) to contact.giftReceived,
                context.getString(R.string.cash_label) to cashStr,
                context.getString(R.string.home_address) to contact.homeAddress
            )

            for ((label, value) in infoItems) {
                if (value.isNotBlank()) {
                    canvas.drawText(label, width * 0.08f, y, labelPaint)
                    y += lineHeight * 0.6f
                    canvas.drawText(value, width * 0.08f, y, contentPaint)
                    y += lineHeight
                }
            }
            // Without history entries no photos are drawn
            return
        } else {
            // Each entry shows its own date, direction, gifts, cash and address rather than the
            // contact's.
            histories.forEachIndexed { index, history ->
                val dateStr = sdf.format(Date(history.date))
                val directionStr = if (history.isVisitedByMe) context.getString(R.string.i_visited) else context.getString(R.string.they_visited)
                val cashStr = if (history.cashAmount != 0.0)
                    "${if (history.isIncome) context.getString(R.string.cash_income) else context.getString(R.string.cash_expense)} ${String.format("%.2f", history.cashAmount)}"
                else ""

                val infoItems = listOf(
                    context.getString(R.string.date_label) to dateStr,
                    context.getString(R.string.visit_direction) to directionStr,
                    context.getString(R.string.gift_given) to history.giftGiven,
                    context.getString(R.string.gift_received) to history.giftReceived,
                    context.getString(R.string.cash_label) to cashStr,
                    context.getString(R.string.home_address) to history.homeAddress
                )

                for ((label, value) in infoItems) {
                    if (value.isNotBlank()) {
                        canvas.drawText(label, width * 0.08f, y, labelPaint)
                        y += lineHeight * 0.6f
                        canvas.drawText(value, width * 0.08f, y, contentPaint)
                        y += lineHeight
                    }
                }

                // The separator goes only between entries, never after the last. With one entry
                // per page it is therefore never drawn.
                if (index != histories.lastIndex) {
                    canvas.drawLine(width * 0.08f, y, width * 0.92f, y, linePaint)
                    y += lineHeight * 0.5f
                }
            }
        }

        // Draw photos (up to 4 center-cropped thumbnails in one row)
        val photos = contact.photoUris.take(4)
        // The same first four photo paths appear on every page. Thumbnails are 172.8 px squares
        // with 32.4 px gaps, starting at x 86.4 and y 1497.6, so four of them end at 874.8, inside
        // the right margin.
        if (photos.isNotEmpty()) {
            val thumbSize = width * 0.16f
            val padding = width * 0.03f
            var x = width * 0.08f
            val startY = height * 0.78f

            photos.forEach { path ->
                try {
                    // The full-size file is decoded. A null result is skipped without advancing x,
                    // so the next photo takes that slot.
                    val bitmap = BitmapFactory.decodeFile(path)
                    if (bitmap != null) {
                        val srcWidth = bitmap.width.toFloat()
                        val srcHeight = bitmap.height.toFloat()
                        val left = x
                        val top = startY
                        val right = x + thumbSize
                        val bottom = startY + thumbSize

                        val destWidth = right - left
                        val destHeight = bottom - top
                        val srcRatio = srcWidth / srcHeight
                        val destRatio = destWidth / destHeight

                        // This crops the source to the square's center. A 4000x3000 source has
                        // ratio 1.33 > 1, giving newWidth 3000, xOffset 500 and srcRect (500, 0,
                        // 3500, 3000). A 3000x4000 source takes the else branch, with yOffset 500.
                        val srcRect = if (srcRatio > destRatio) {
                            val newWidth = srcHeight * destRatio
                            val xOffset = ((srcWidth - newWidth) / 2f).toInt()
                            Rect(xOffset, 0, (xOffset + newWidth).toInt(), srcHeight.toInt())
                        } else {
                            val newHeight = srcWidth / destRatio
                            val yOffset = ((srcHeight - newHeight) / 2f).toInt()
                            Rect(0, yOffset, srcWidth.toInt(), (yOffset + newHeight).toInt())
                        }

                        val destRect = Rect(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
                        canvas.drawBitmap(bitmap, srcRect, destRect, null)
                        // The decoded bitmap serves only this one draw, so it is recycled
                        // immediately to free its memory before the next decode.
                        bitmap.recycle()
                        x += thumbSize + padding
                    }
                } catch (_: Exception) {
                }
            }
        }
    }

    /**
     * The caller treats false as a failed page. Exceptions are caught here, so they never reach
     * the export loop.
     */
    private fun saveBitmapToGallery(context: Context, bitmap: Bitmap, fileName: String): Boolean {
        return try {
            // From Android Q onward the image goes through MediaStore under Pictures/Welribex. Older
            // versions write the file directly into the public Pictures directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val contentValues = ContentValues().apply {
                    put(MediaStore.Images.Media.DISPLAY_NAME, "$fileName.jpg")
                    put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                    put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Welribex")
                    // While IS_PENDING is 1, the half-written image stays hidden from other apps.
                    // It is reset to 0 once the stream is closed.
                    put(MediaStore.Images.Media.IS_PENDING, 1)
                }
                // When insert returns a uri the result is true; when it returns null, the elvis
                // below yields false.
                val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                uri?.let {
                    context.contentResolver.openOutputStream(it)?.use { out ->
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)
                    }
                    // The values are cleared first, so the update sends only IS_PENDING 0 and
                    // leaves name, type and path untouched.
                    contentValues.clear()
                    contentValues.put(MediaStore.Images.Media.IS_PENDING, 0)
                    context.contentResolver.update(it, contentValues, null, null)
                    true
                } ?: false
            } else {
                // Legacy storage
                val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Welribex")
                if (!dir.exists()) dir.mkdirs()
                // An existing file with this name is overwritten. The timestamp and page suffix in
                // the name keep the pages of one export apart.
                val file = File(dir, "$fileName.jpg")
                FileOutputStream(file).use { fos ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos)
                }
                true
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
