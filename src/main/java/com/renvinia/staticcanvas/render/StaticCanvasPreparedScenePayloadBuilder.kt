/*
 * Flattens a document's tree of cells into parallel lists and packs them into a prepared scene
 * payload. Cells are visited depth-first, parent before children, so each cell's position in the
 * node lists is its index, and every property and span row points back to that index. build drives
 * the walk over the top-level cells, and appendCell recurses into children. addProperty and the
 * span loop add owner-indexed rows as each cell is visited. The lists are never cleared, so build
 * is meant to be called once per builder; a second call appends every cell again.
 */
package com.renvinia.staticcanvas.render

import com.renvinia.staticcanvas.StaticCanvasCell
import com.renvinia.staticcanvas.StaticCanvasDocument
import com.renvinia.staticcanvas.StaticCanvasVectorSpec
import com.renvinia.staticcanvas.appendHeadersToUrl

internal class StaticCanvasPreparedScenePayloadBuilder(
    private val document: StaticCanvasDocument,
    private val cacheKey: String,
) {
    /**
     * Node lists kept in step: entry i of each describes the i-th cell in visiting order, and
     * appendCell grows all five together.
     */
    private val parentIndices = mutableListOf<Int>()
    private val childIndices = mutableListOf<Int>()
    private val cellKinds = mutableListOf<String>()
    private val cellIds = mutableListOf<String>()
    private val cellKeys = mutableListOf<String>()

    /**
     * Property rows: the owner is a node index, and only non-null values get a row, so a cell has
     * as many rows as it has set fields.
     */
    private val propertyOwners = mutableListOf<Int>()
    private val propertyNames = mutableListOf<String>()
    private val propertyValues = mutableListOf<String>()

    /**
     * Span rows, one per span, all the same length; missing optional span attributes are stored as
     * empty strings so the lists stay aligned.
     */
    private val spanOwners = mutableListOf<Int>()
    private val spanTexts = mutableListOf<String>()
    private val spanColors = mutableListOf<String>()
    private val spanTextColors = mutableListOf<String>()
    private val spanBgColors = mutableListOf<String>()
    private val spanFontSizes = mutableListOf<String>()
    private val spanTypefaces = mutableListOf<String>()
    private val spanBaselineOffsets = mutableListOf<String>()

    /**
     * Top-level cells get parent -1 and their position as childIndex, and fall back to their index
     * as an id, e.g. the third cell without a sourcePath becomes "2".
     */
    fun build(): StaticCanvasPreparedScenePayload {
        document.cells.forEachIndexed { index, cell ->
            appendCell(
                cell = cell,
                parentIndex = -1,
                childIndex = index,
                defaultId = cell.sourcePath ?: index.toString(),
            )
        }
        // Scene corner defaults to 0 and pixelRatioHint to 1; childIndices ship as orders, cellIds
        // as sourcePaths and cellKeys as ids.
        return StaticCanvasPreparedScenePayload(
            cacheKey = cacheKey,
            version = document.version,
            sceneWidth = document.scene.width.toFloat(),
            sceneHeight = document.scene.height.toFloat(),
            cornerRadius = (document.scene.corner ?: 0.0).toFloat(),
            dark = document.scene.dark,
            pixelRatioHint = (document.scene.pixelRatioHint ?: 1.0).toFloat(),
            parentIndices = parentIndices.toIntArray(),
            orders = childIndices.toIntArray(),
            types = cellKinds.toTypedArray(),
            sourcePaths = cellIds.toTypedArray(),
            ids = cellKeys.toTypedArray(),
            fieldNodeIndices = propertyOwners.toIntArray(),
            fieldNames = propertyNames.toTypedArray(),
            fieldValues = propertyValues.toTypedArray(),
            spanNodeIndices = spanOwners.toIntArray(),
            spanTexts = spanTexts.toTypedArray(),
            spanColors = spanColors.toTypedArray(),
            spanTextColors = spanTextColors.toTypedArray(),
            spanBgColors = spanBgColors.toTypedArray(),
            spanFontSizes = spanFontSizes.toTypedArray(),
            spanTypefaces = spanTypefaces.toTypedArray(),
            spanBaselineOffsets = spanBaselineOffsets.toTypedArray(),
        )
    }

    private fun appendCell(
        cell: StaticCanvasCell,
        parentIndex: Int,
        childIndex: Int,
        defaultId: String,
    ): Int {
        // The index is the count of cells already recorded, so parents always get lower indices
        // than their descendants. For example, root 0, its first child 1, that child's child 2,
        // then the root's second child 3.
        val index = cellKinds.size
        parentIndices += parentIndex
        childIndices += childIndex
        cellKinds += cell.type
        // An explicit sourcePath wins; otherwise the path built by the caller is used.
        cellIds += cell.sourcePath ?: defaultId
        // A missing id is stored as an empty string so the node lists keep one entry per cell.
        cellKeys += cell.id ?: ""

        addProperty(index, "x", cell.x)
        addProperty(index, "y", cell.y)
        addProperty(index, "w", cell.w)
        addProperty(index, "h", cell.h)
        addProperty(index, "rotate", cell.rotate)
        addProperty(index, "shadowRadius", cell.shadowRadius)
        addProperty(index, "shadowDx", cell.shadowDx)
        addProperty(index, "shadowDy", cell.shadowDy)
        addProperty(index, "shadowColor", cell.shadowColor)
        addProperty(index, "maxWidth", cell.maxWidth)
        addProperty(index, "maxHeight", cell.maxHeight)
        addProperty(index, "hide", cell.hide)
        addProperty(index, "paddingL", cell.paddingL)
        addProperty(index, "paddingR", cell.paddingR)
        addProperty(index, "paddingT", cell.paddingT)
        addProperty(index, "paddingB", cell.paddingB)
        // A null or blank bgUrl records nothing; otherwise the headers are folded into the URL,
        // using an empty map when none are given.
        addProperty(index, "bgUrl", cell.bgUrl?.takeIf { it.isNotBlank() }?.let { appendHeadersToUrl(it, cell.bgUrlHeaders.orEmpty()) })
        addProperty(index, "bgColor", cell.bgColor)
        addProperty(index, "borderColor", cell.borderColor)
        addProperty(index, "borderWidth", cell.borderWidth)

        // Corner radii are flattened into dotted names, and a null cornerRadius records none of
        // the four.
        val cornerRadius = cell.cornerRadius
        addProperty(index, "cornerRadius.leftT", cornerRadius?.leftT)
        addProperty(index, "cornerRadius.leftB", cornerRadius?.leftB)
        addProperty(index, "cornerRadius.rightT", cornerRadius?.rightT)
        addProperty(index, "cornerRadius.rightB", cornerRadius?.rightB)

        addProperty(index, "click", cell.click)
        addProperty(index, "points", cell.points)
        addProperty(index, "color", cell.color)
        addProperty(index, "fillColor", cell.fillColor)
        addProperty(index, "strokeColor", cell.strokeColor)
        addProperty(index, "coverageColor", cell.coverageColor)
        addProperty(index, "lineWidth", cell.lineWidth)
        addProperty(index, "d", cell.d)
        addProperty(index, "viewBox", cell.viewBox)
        addProperty(index, "fillRule", cell.fillRule)
        addProperty(index, "lineCap", cell.lineCap)
        addProperty(index, "lineJoin", cell.lineJoin)
        addProperty(index, "alpha", cell.alpha)
        addProperty(index, "opacity", cell.opacity)
        addProperty(index, "blendMode", cell.blendMode)
        addProperty(index, "zIndex", cell.zIndex)
        addProperty(index, "clip", cell.clip)
        addProperty(index, "translateX", cell.translateX)
        addProperty(index, "translateY", cell.translateY)
        addProperty(index, "scaleX", cell.scaleX)
        addProperty(index, "scaleY", cell.scaleY)
        addProperty(index, "pivotX", cell.pivotX)
        addProperty(index, "pivotY", cell.pivotY)
        addProperty(index, "startAngle", cell.startAngle)
        addProperty(index, "sweepAngle", cell.sweepAngle)
        addProperty(index, "useCenter", cell.useCenter)
        addProperty(index, "text", cell.text)
        addProperty(index, "textColor", cell.textColor)
        addProperty(index, "maxLines", cell.maxLines)
        addProperty(index, "lineSpacing", cell.lineSpacing)
        addProperty(index, "fontSize", cell.fontSize)
        addProperty(index, "typeface", cell.typeface)
        addProperty(index, "alignmentH", cell.alignmentH)
        addProperty(index, "alignmentV", cell.alignmentV)
        addProperty(index, "lineBreak", cell.lineBreak)
        addProperty(index, "url", cell.url?.takeIf { it.isNotBlank() }?.let { appendHeadersToUrl(it, cell.urlHeaders.orEmpty()) })
        // The value here is a constant and never null, so every cell gets this row whatever its
        // type.
        addProperty(index, "imageWarningField", "url")
        addProperty(index, "scaleType", cell.scaleType)
        // The clip path and mask specs are flattened under their prefix, e.g. "mask.d", and go
        // through addProperty so null fields are dropped.
        appendVectorSpec("clipPath", cell.clipPath) { key, value -> addProperty(index, key, value) }
        appendVectorSpec("mask", cell.mask) { key, value -> addProperty(index, key, value) }

        // Spans keep their source order and all point at this cell's index.
        cell.spans?.forEach { span ->
            spanOwners += index
            spanTexts += span.text
            spanColors += span.color ?: ""
            spanTextColors += span.textColor ?: ""
            spanBgColors += span.bgColor ?: ""
            spanFontSizes += span.fontSize ?: ""
            spanTypefaces += span.typeface ?: ""
            spanBaselineOffsets += span.baselineOffset ?: ""
        }

        // Children are added only after this cell's properties and spans, and childIndex is the
        // position within this parent.
        cell.children?.forEachIndexed { childIndex, child ->
            appendCell(
                cell = child,
                parentIndex = index,
                childIndex = childIndex,
                defaultId = child.sourcePath ?: "$defaultId.$childIndex",
            )
        }
        return index
    }

    /**
     * A null spec adds nothing; otherwise the six fields are passed to adder under "prefix.name"
     * keys, and adder decides what to do with null values.
     */
    private fun appendVectorSpec(
        prefix: String,
        spec: StaticCanvasVectorSpec?,
        adder: (String, String?) -> Unit,
    ) {
        if (spec == null) return
        adder("$prefix.d", spec.pathData)
        adder("$prefix.viewBox", spec.viewBox)
        adder("$prefix.scaleType", spec.scaleType)
        adder("$prefix.fillRule", spec.fillRule)
        adder("$prefix.type", spec.type)
        adder("$prefix.paint", spec.paint)
    }

    // Null values are skipped so only set properties are recorded.
    private fun addProperty(owner: Int, name: String, value: String?) {
        val resolved = value ?: return
        // The three lists are appended together so they keep the same length.
        propertyOwners += owner
        propertyNames += name
        propertyValues += resolved
    }
}
