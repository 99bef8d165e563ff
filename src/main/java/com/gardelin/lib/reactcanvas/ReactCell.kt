/*
 * Describes one drawable cell as nullable text fields, with child cells in react and an untyped
 * props map. copy builds a new cell by running each text field and the corner radius through a
 * Parser, while props and react are handed over as the same objects. equals and hashCode cover the
 * same fields in the same order, so cells that compare equal also hash alike, and both recurse
 * into the child list. Every field is a mutable var, so a cell's hash changes whenever any field
 * changes.
 */
package com.gardelin.lib.reactcanvas

import java.util.Objects

class ReactCell(){
    /**
     * All values, numeric ones such as position, size, angles and widths included, are held as
     * text and default to null until set.
     */
    var id:String?=null
    var type:String?=null
    var x:String?=null
    var y:String?=null
    var w:String?=null
    var h:String?=null
    var rotate:String?=null
    var shadowRadius:String?=null
    var shadowDx:String?=null
    var shadowDy:String?=null
    var shadowColor:String?=null
    var maxWidth:String?=null
    var maxHeight:String?=null
    var hide:String?=null
    var paddingLeft:String?=null
    var paddingRight:String?=null
    var paddingTop:String?=null
    var paddingBottom:String?=null
    var bgUrl:String?=null
    var bgColor:String?=null
    var borderColor:String?=null
    var borderWidth:String?=null
    /**
     * Per-corner radii kept as a nested object; copy hands it to the parser as one whole object
     * rather than corner by corner.
     */
    var cornerRadius:CornerRadius?=null
    var click:String?=null
    // 折线图
    var points:String?=null
    var color:String?=null
    var coverageColor:String?=null
    var lineWidth:String?=null
    // 圆弧
    var startAngle:String?=null
    var sweepAngle:String?=null
    var useCenter:String?=null
    // 文本
    var text:String?=null
    var textColor:String?=null
    var fontSize:String?=null
    var typeface:String?=null
    var alignmentH:String?=null
    var alignmentV:String?=null
    var bold:String?=null
    var lineBreak:String?=null
    // 图片
    var url:String?=null
    var action:String?=null

    /**
     * Untyped extra data; copy does not parse it, and the new cell holds the same map object.
     */
    var props:Map<*, *>?=null

    /**
     * Child cells; copy does not parse them, and the new cell holds the same list object.
     */
    var react:List<ReactCell>?=null

    /**
     * Returns a new cell and leaves this one unchanged. Each field listed below is passed to
     * parser.parse, and the result is stored in the same field of the new cell, so the copy holds
     * whatever the parser returns for that field.
     */
    fun copy(parser : Parser):ReactCell{
        return ReactCell().let{
            it.id = parser.parse(id)
            it.type = parser.parse(type)
            it.action = parser.parse(action)
            it.x = parser.parse(x)
            it.y = parser.parse(y)
            it.w = parser.parse(w)
            it.h = parser.parse(h)
            it.shadowRadius = parser.parse(shadowRadius)
            it.shadowDx = parser.parse(shadowDx)
            it.shadowDy = parser.parse(shadowDy)
            it.shadowColor = parser.parse(shadowColor)
            it.rotate = parser.parse(rotate)
            it.maxWidth = parser.parse(maxWidth)
            it.maxHeight = parser.parse(maxHeight)
            it.hide = parser.parse(hide)
            it.paddingLeft = parser.parse(paddingLeft)
            it.paddingRight = parser.parse(paddingRight)
            it.paddingTop = parser.parse(paddingTop)
            it.paddingBottom = parser.parse(paddingBottom)
            it.bgUrl = parser.parse(bgUrl)
            it.bgColor = parser.parse(bgColor)
            it.borderColor = parser.parse(borderColor)
            it.borderWidth = parser.parse(borderWidth)
            it.cornerRadius = parser.parse(cornerRadius)
            it.click = parser.parse(click)
            it.text = parser.parse(text)
            it.textColor = parser.parse(textColor)
            it.fontSize = parser.parse(fontSize)
            it.typeface = parser.parse(typeface)
            it.alignmentH = parser.parse(alignmentH)
            it.alignmentV = parser.parse(alignmentV)
            it.bold = parser.parse(bold)
            it.lineBreak = parser.parse(lineBreak)
            it.url = parser.parse(url)

            it.points = parser.parse(points)

            it.color = parser.parse(color)
            it.lineWidth = parser.parse(lineWidth)
            it.coverageColor = parser.parse(coverageColor)

            it.startAngle = parser.parse(startAngle)
            it.sweepAngle = parser.parse(sweepAngle)
            it.useCenter = parser.parse(useCenter)

            // Assigned by reference, not parsed, so the copy and this cell share one props map and
            // one child list. The children keep their unparsed values after a copy.
            it.props = props
            it.react = react
            it
        }
    }

    /**
     * Child cells in react are printed through their own toString, so a deep tree produces one
     * long nested string.
     */
    override fun toString(): String {
        return "ReactCell(id=$id, type=$type, x=$x, y=$y, w=$w, h=$h, maxWidth=$maxWidth, maxHeight=$maxHeight, hide=$hide, paddingLeft=$paddingLeft, paddingRight=$paddingRight, paddingTop=$paddingTop, paddingBottom=$paddingBottom, bgUrl=$bgUrl, bgColor=$bgColor, borderColor=$borderColor, borderWidth=$borderWidth, cornerRadius=$cornerRadius, click=$click, text=$text, textColor=$textColor, fontSize=$fontSize, typeface=$typeface, alignmentH=$alignmentH, alignmentV=$alignmentV, bold=$bold, lineBreak=$lineBreak, url=$url, action=$action, props=$props, react=$react)"
    }

    /**
     * Returns true for the same instance at once. Otherwise the other object must be a ReactCell,
     * and each field must match with null-aware comparison.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReactCell) return false

        if (id != other.id) return false
        if (type != other.type) return false
        if (x != other.x) return false
        if (y != other.y) return false
        if (w != other.w) return false
        if (h != other.h) return false
        if (rotate != other.rotate) return false
        if (shadowRadius != other.shadowRadius) return false
        if (shadowDx != other.shadowDx) return false
        if (shadowDy != other.shadowDy) return false
        if (shadowColor != other.shadowColor) return false
        if (maxWidth != other.maxWidth) return false
        if (maxHeight != other.maxHeight) return false
        if (hide != other.hide) return false
        if (paddingLeft != other.paddingLeft) return false
        if (paddingRight != other.paddingRight) return false
        if (paddingTop != other.paddingTop) return false
        if (paddingBottom != other.paddingBottom) return false
        if (bgUrl != other.bgUrl) return false
        if (bgColor != other.bgColor) return false
        if (borderColor != other.borderColor) return false
        if (borderWidth != other.borderWidth) return false
        if (cornerRadius != other.cornerRadius) return false
        if (click != other.click) return false
        if (points != other.points) return false
        if (color != other.color) return false
        if (coverageColor != other.coverageColor) return false
        if (lineWidth != other.lineWidth) return false
        if (startAngle != other.startAngle) return false
        if (sweepAngle != other.sweepAngle) return false
        if (useCenter != other.useCenter) return false
        if (text != other.text) return false
        if (textColor != other.textColor) return false
        if (fontSize != other.fontSize) return false
        if (typeface != other.typeface) return false
        if (alignmentH != other.alignmentH) return false
        if (alignmentV != other.alignmentV) return false
        if (bold != other.bold) return false
        if (lineBreak != other.lineBreak) return false
        if (url != other.url) return false
        if (action != other.action) return false
        // props compares map contents, and react compares the lists element by element with each
        // child's equals, so whole subtrees must match in order.
        if (props != other.props) return false
        if (react != other.react) return false

        return true
    }

    /**
     * Folds the fields in the same order as equals, multiplying the running value by 31 before
     * each is added. A null field adds 0, and Int overflow simply wraps. Example: a cell with only
     * id = "a" set starts at 97, and each later null field just multiplies the running value by
     * 31.
     */
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (x?.hashCode() ?: 0)
        result = 31 * result + (y?.hashCode() ?: 0)
        result = 31 * result + (w?.hashCode() ?: 0)
        result = 31 * result + (h?.hashCode() ?: 0)
        result = 31 * result + (rotate?.hashCode() ?: 0)
        result = 31 * result + (shadowRadius?.hashCode() ?: 0)
        result = 31 * result + (shadowDx?.hashCode() ?: 0)
        result = 31 * result + (shadowDy?.hashCode() ?: 0)
        result = 31 * result + (shadowColor?.hashCode() ?: 0)
        result = 31 * result + (maxWidth?.hashCode() ?: 0)
        result = 31 * result + (maxHeight?.hashCode() ?: 0)
        result = 31 * result + (hide?.hashCode() ?: 0)
        result = 31 * result + (paddingLeft?.hashCode() ?: 0)
        result = 31 * result + (paddingRight?.hashCode() ?: 0)
        result = 31 * result + (paddingTop?.hashCode() ?: 0)
        result = 31 * result + (paddingBottom?.hashCode() ?: 0)
        result = 31 * result + (bgUrl?.hashCode() ?: 0)
        result = 31 * result + (bgColor?.hashCode() ?: 0)
        result = 31 * result + (borderColor?.hashCode() ?: 0)
        result = 31 * result + (borderWidth?.hashCode() ?: 0)
        result = 31 * result + (cornerRadius?.hashCode() ?: 0)
        result = 31 * result + (click?.hashCode() ?: 0)
        result = 31 * result + (points?.hashCode() ?: 0)
        result = 31 * result + (color?.hashCode() ?: 0)
        result = 31 * result + (coverageColor?.hashCode() ?: 0)
        result = 31 * result + (lineWidth?.hashCode() ?: 0)
        result = 31 * result + (startAngle?.hashCode() ?: 0)
        result = 31 * result + (sweepAngle?.hashCode() ?: 0)
        result = 31 * result + (useCenter?.hashCode() ?: 0)
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + (textColor?.hashCode() ?: 0)
        result = 31 * result + (fontSize?.hashCode() ?: 0)
        result = 31 * result + (typeface?.hashCode() ?: 0)
        result = 31 * result + (alignmentH?.hashCode() ?: 0)
        result = 31 * result + (alignmentV?.hashCode() ?: 0)
        result = 31 * result + (bold?.hashCode() ?: 0)
        result = 31 * result + (lineBreak?.hashCode() ?: 0)
        result = 31 * result + (url?.hashCode() ?: 0)
        result = 31 * result + (action?.hashCode() ?: 0)
        // Uses the map's and list's content hashes, which matches how equals compares these two
        // fields.
        result = 31 * result + (props?.hashCode() ?: 0)
        result = 31 * result + (react?.hashCode() ?: 0)
        return result
    }

    /**
     * Type names kept as plain strings. type itself is a free String, so nothing in this class
     * limits a cell to these values.
     */
    companion object{
        const val LAYER ="layer"
        const val LINE ="line"// 折线类型
        const val CURVES ="curves"// 曲线类型
        const val TXT ="txt"
        const val IMG ="img"
    }

     /**
      * Holds four optional corner values as text. Equality and hashing both use exactly these four
      * fields, so equal instances hash alike.
      */
     class CornerRadius {
         var leftT: String? = null
         var leftB: String? = null
         var rightT: String? = null
         var rightB: String? = null
         /**
          * Returns true for the same instance. Otherwise the other object must be a CornerRadius
          * whose four corners each match, with null equal only to null.
          */
         override fun equals(o: Any?): Boolean {
             if (this === o) return true

             if (o !is CornerRadius) return false

             if (leftT != o.leftT) return false
             if (leftB != o.leftB) return false
             if (rightT != o.rightT) return false
             if (rightB != o.rightB) return false

             return true
         }

         /**
          * Objects.hash starts at 1 and, for each value in order, multiplies by 31 and adds that
          * value's hash, with 0 for null. With all four corners null, the result is 31^4 = 923521.
          */
         override fun hashCode(): Int {
             return Objects.hash(leftT, leftB, rightT, rightB)
         }
     }
}
