/*
 * Draws a bottom tab bar as one view. drawBackground fixes barTop, which leaves room above the bar
 * for bubbles. drawItems then splits the width equally among the visible items and draws each
 * one's image, or its icon and title, plus a badge or dot. A non-empty label for an item adds a
 * bubble with an arrow above it. These drawing passes record item and bubble rectangles, and
 * onTouchEvent hit-tests against them, so taps only work after a draw. Tapping a bubble notifies
 * the message listeners; tapping another item notifies the item listeners; tapping the current
 * item runs the double-click check. Only setCurrentIndex changes the selection.
 */
package com.base.framework.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;

import com.base.framework.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部导航栏
 */
public class TabNavView extends View {

    /** item点击事件监听器 */
    public interface OnItemClickListener {
        /**
         * Fired only for an item that is not the current one; the view does not change its
         * selection itself.
         */
        void onItemClick(int index, TabNavView view);
    }

    /** msg点击事件监听器 */
    public interface OnMsgClickListener {
        /**
         * Fired when a tap lands inside an item's bubble; bubbles are checked before the item
         * rectangle.
         */
        void onMsgClick(int index, TabNavView view);
    }

    /** Item双击事件监听器 */
    public interface OnItemDoubleClickListener {
        /**
         * Fired when the current item is tapped twice on the same index within 300 ms.
         */
        void onItemDoubleClick(int index, TabNavView view);
    }

    /** Paints */
    public Paint labelPaint;
    public Paint badgePaint;
    public Paint bubblePaint;
    public Paint bitmapPaint;

    /** Click and DoubleClick lis */
    public List<OnItemClickListener> itemClickListeners;
    public List<OnItemDoubleClickListener> itemDoubleClickListeners;
    public List<OnMsgClickListener> msgClickListeners;

    /** Item data */
    public List<Item> items;

    /** The item rectF info */
    public SparseArray<Rect> itemRects = new SparseArray<>();
    /**
     * Bubble rectangles keyed by the item's real index; only items with a non-empty label get an
     * entry.
     */
    public SparseArray<RectF> itemTextRects = new SparseArray<>();

    /** The item background bitmap*/
    public Bitmap bgBitmap;

    /** The item background color*/
    public int bgColor;

    /** The item width */
    public int itemWidth;

    /** The item Area height including bar and bubble */
    public int itemAreaHeight;

    /** The bottom bar top */
    public int barTop;

    /** Label paint metrics */
    public Paint.FontMetricsInt labelMetrics;

    /** Label paint metrics */
    public Paint.FontMetricsInt badgeMetrics;

    /** The currentItem index; private so that Kotlin's currentIndex goes through setCurrentIndex and redraws */
    private int currentIndex = 0;

    /** Bubble texts and bitmap cache */
    public SparseArray<String> labels;
    /**
     * Decoded bitmaps keyed by resource id, filled lazily by loadBitmap.
     */
    public SparseArray<Bitmap> bitmapCache;

    /** Utils */
    public PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint
            .FILTER_BITMAP_FLAG);

    /**
     * Index and time of the last single tap on the current item; it is cleared after a double
     * click fires.
     */
    public Pair<Integer, Long> lastClick;
    public int downX, downY;

    /** Attributes`s default value detail you can find in the init() */

    /** The Nav attr default len unit dp */
    public int iconSize;
    /**
     * A negative value, or one larger than the item width, is replaced by the item width the first
     * time items are drawn, and the new value stays in the field.
     */
    public int imageWidth;
    /**
     * The sentinel -2 becomes imageWidth and -1 becomes the item area height on the first draw.
     * After that the field holds a real number, so later size changes do not apply the sentinel
     * again.
     */
    public int imageHeight;
    public int labelGap;
    public int lineColor;
    public int selectedColor;
    public int normalColor;
    /**
     * Also serves as the bubble text size, and with twice bubbleVerticalPadding it sets barTop.
     */
    public int bottomBarHeight;

    public int arrowSize;
    public int bubblePadding;
    public int bubbleVerticalPadding;
    public int bubbleColor;
    public int bubbleTextColor;
    public int bubbleMargin;
    public int bubbleIconRes;
    public int arrowIconWidth;
    public int arrowIconHeight;
    public int bubbleIconRightMargin;
    public int iconTextGap;

    public int fontSize;
    public int badgeFontSize;
    public int badgeRadius;
    public int badgePadding;
    public int dotRadius;
    public int badgeColor;
    public int badgeTextColor;

    public TabNavView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All paints and dimensions are built here from fixed defaults; the AttributeSet is not read
     * for them.
     */
    public TabNavView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public final void init() {
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Init data.
        // fontSize = 10sp, iconSize = 20dp, labelGap = 6dp
        fontSize = (int) spToPx(10);
        iconSize = (int) dpToPx(20);
        imageWidth = (int) dpToPx(48);
        // -2: same as image width, -1: fill item area height
        imageHeight = -2;
        labelGap = (int) dpToPx(6);
        // The colors come from the app's resources, so these entries must exist in R.color.
        lineColor = getResources().getColor(R.color.mainColor);
        selectedColor = getResources().getColor(R.color.navFontSelect);
        normalColor = getResources().getColor(R.color.navFont);
        bgColor = getResources().getColor(R.color.navBg);

        bottomBarHeight = (int) spToPx(12);
        arrowSize = (int) dpToPx(5);
        bubblePadding = (int) dpToPx(11);
        bubbleVerticalPadding = (int) dpToPx(10);
        bubbleColor = 0xFF42454F;
        bubbleTextColor = 0xFFFFDCB5;
        bubbleMargin = (int) dpToPx(11);
        bubbleIconRes = R.drawable.icon_right;
        arrowIconWidth = (int) dpToPx(6);
        arrowIconHeight = (int) dpToPx(8);
        bubbleIconRightMargin = (int) dpToPx(9);
        iconTextGap = (int) dpToPx(4);

        badgeFontSize = (int) spToPx(9);
        badgeRadius = (int) dpToPx(8);
        badgePadding = (int) dpToPx(3);
        dotRadius = (int) dpToPx(4);
        badgeColor = 0xFFFF0E48;
        badgeTextColor = 0xFFFFFFFF;

        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(fontSize);
        // Captured at this text size and again whenever the font size changes.
        labelMetrics = labelPaint.getFontMetricsInt();

        badgePaint.setTextAlign(Paint.Align.CENTER);
        badgePaint.setTextSize(badgeFontSize);
        badgeMetrics = labelPaint.getFontMetricsInt();
    }

    /**
     * Existing items are cleared first. If the three arrays differ in length, the method returns
     * right after the clear, leaving no items and posting no redraw. Otherwise item i takes
     * normalIcons[i], selectedIcons[i] and titles[i].
     */
    public void setItems(int[] normalIcons, int[] selectedIcons, String[] titles) {
        if (items != null)
            items.clear();
        if (normalIcons.length != selectedIcons.length || normalIcons.length != titles.length)
            return;
        for (int i = 0; i < normalIcons.length; i ++) {
            Item item = new Item(normalIcons[i], selectedIcons[i], titles[i]);
            addItem(item);
        }
        postInvalidate();
    }

    /**
     * Creates the list on first use; no redraw is posted.
     */
    public void addItem(Item item) {
        if (items == null)
            items = new ArrayList<>();
        items.add(item);
    }

    public void addOnItemClickListener(OnItemClickListener listener) {
        if (itemClickListeners == null)
            itemClickListeners = new ArrayList<>();
        itemClickListeners.add(listener);
    }

    /**
     * Converts using the display density; 20 dp is 60 px at density 3.
     */
    public float dpToPx(float dpValue) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, metrics);
    }

    public float spToPx(float spValue) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, metrics);
    }

    /**
     * The order matters: drawBackground computes barTop, which drawDivider and drawItems read.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(drawFilter);

        drawBackground(canvas);
        drawDivider(canvas);
        drawItems(canvas);
    }

    // 绘制
    public final void drawItems(Canvas canvas) {
        if (items == null || items.size() == 0) return ;

        int visibleNum = 0;
        for (Item item : items) {
            if (item.visible) visibleNum++;
        }
        if (visibleNum == 0) {
            // With nothing visible, the stale rectangles are dropped so taps no longer hit old
            // items.
            itemRects.clear();
            itemTextRects.clear();
            return;
        }
        // Integer division: a width of 1080 with 4 visible items gives 270 per item, and any
        // remainder is left blank at the right.
        itemWidth = getWidth() / visibleNum;
        // This equals getHeight() minus barTop, the part of the view below the bubble strip.
        itemAreaHeight = getHeight() - bottomBarHeight - bubbleVerticalPadding * 2;

        if (imageWidth < 0 || imageWidth > itemWidth) {
            imageWidth = itemWidth;
        }
        if (imageHeight == -2) {
            imageHeight = imageWidth;
        } else if (imageHeight == -1) {
            imageHeight = itemAreaHeight;
        } else {
            imageHeight = Math.max(0, imageHeight);
            imageHeight = Math.min(itemAreaHeight, imageHeight);
        }

        itemRects.clear();
        itemTextRects.clear();
        int index = 0;
        // i is the real index and index counts only visible items. Rectangles are stored under i,
        // so a hit maps back to a position in items.
        for (int i = 0; i < items.size(); i ++) {
            Item item = items.get(i);
            if (item == null || !item.visible)
                continue;
            Rect rectF = drawItem(canvas, items.get(i), itemWidth, itemAreaHeight, i, index++);
            itemRects.append(i, rectF);
            if (labels != null) {
                // Labels are keyed by the real item index as well.
                String label = (String) labels.get(i);
                if (!TextUtils.isEmpty(label)) {
                    RectF rf = drawBubble(canvas, label, rectF);
                    itemTextRects.append(i, rf);
                }
            }
        }
    }

    /**
     * @param canvas Draw on the canvas
     * @param item Tab nav item
     * @param width Item width
     * @param height Item Area Height
     * @param index The item`s real index
     * @param visibleIndex The item`s visible index
     */
    public final Rect drawItem(Canvas canvas, Item item, int width, int height, int index, int visibleIndex) {
        // Items sit side by side at their visible position, spanning barTop to barTop plus the
        // item area height.
        Rect itemRect = new Rect(width * visibleIndex, barTop, width * visibleIndex + width, barTop + height);

        // Centers the stack of icon, gap and label. A height of 150 with an icon of 60, a gap of
        // 18 and a font size of 30 gives a top offset of 21.
        int iconTop = barTop + Math.max(0, (height - iconSize - labelGap - fontSize) / 2);

        Bitmap bmp = item.image;
        boolean flag = bmp != null;
        // An item with an image draws only that image, scaled to imageWidth by imageHeight and
        // centered; its icon and title are skipped.
        if (flag) {
            if (index == currentIndex && item.selectedImage != null) {
                bmp = item.selectedImage;
            }
            int left = width * visibleIndex + (width - imageWidth) / 2;
            int top = barTop + Math.max(0, (height - imageHeight) / 2);
            Rect bmpRect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
            Rect imgRect = new Rect(left, top, left + imageWidth, top + imageHeight);
            canvas.drawBitmap(bmp, bmpRect, imgRect, bitmapPaint);
        } else {
            int iconLeft = width * visibleIndex + Math.max(0, (width - iconSize) / 2);
            int resId = index == currentIndex && item.selectedIconRes != 0 ?
                    item.selectedIconRes : item.normalIconRes;
            // A preloaded Bitmap comes first. Failing that, the resource is loaded, and for the
            // current item that resource is selectedIconRes when it is non-zero.
            Bitmap bitmap = index == currentIndex ? item.selectedIcon : item.normalIcon;

            if (bitmap == null) {
                bitmap = loadBitmap(resId);
            }
            if (bitmap != null) {
                Rect bmpRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                Rect iconRect = new Rect(iconLeft, iconTop, iconLeft + iconSize, iconTop + iconSize);
                canvas.drawBitmap(bitmap, bmpRect, iconRect, bitmapPaint);
            }

            if (!TextUtils.isEmpty(item.title)) {
                // set color
                if (index == currentIndex) {
                    labelPaint.setColor(selectedColor);
                } else {
                    labelPaint.setColor(normalColor);
                }

                int labelX = (int) (itemRect.left + width * 0.5);
                // The baseline sits one font size below the gap under the icon; half the descent
                // is subtracted when drawing.
                int labelY = iconTop + iconSize + labelGap + fontSize;
                // The title is cut to what fits in one item width for drawing only; the item
                // keeps its full title.
                int indexForSuffix = labelPaint.breakText(item.title, true,
                        width, null);
                String handledTitle = item.title.substring(0, indexForSuffix);
                canvas.drawText(handledTitle, 0, handledTitle.length(),
                        labelX, (labelY - labelMetrics.descent/2),
                        labelPaint);

            }
        }

        int number = item.badgeCount;

        // A positive count takes precedence over showDot.
        if(0 < number ) {
            // The badge's left edge sits a sixth of the icon size right of the item center, level
            // with the icon top.
            int msg_center_x  = (itemRect.left + itemRect.right) / 2 + iconSize / 6;
            // draw round rect with text
            String number_text = number > 99 ? "99+" : String.valueOf(number);

            Rect bounds = new Rect();
            badgePaint.getTextBounds(number_text, 0, number_text.length(), bounds);

            int right_init = bounds.width() + badgePadding * 2;
            int bottom_init = bounds.height() + badgePadding * 2;
            // The width is at least the height, so short numbers get a roughly round badge. Text
            // bounds of 10 by 14 with a padding of 6 give 22 by 26, so the badge is 26 wide.
            int right_margin = Math.max(right_init, bottom_init);

            RectF rf = new RectF(msg_center_x, iconTop, msg_center_x + right_margin,
                    iconTop + bottom_init);

            badgePaint.setColor(badgeColor);
            canvas.drawRoundRect(rf, badgeRadius, badgeRadius, badgePaint);

            badgePaint.setColor(badgeTextColor);
            // The text is centered across the badge width, with its baseline one padding above the
            // badge bottom.
            canvas.drawText(number_text, 0, number_text.length(), rf.left + right_margin * 0.5f, rf.bottom - badgePadding,
                    badgePaint);
        } else if (item.showDot) {
            // The dot's center is half an icon size right of the item center, then shifted by half
            // the dot radius toward the icon, at the icon top.
            int centerX = (itemRect.left + itemRect.right) / 2 + iconSize / 2;
            int centerY = iconTop;

            badgePaint.setColor(badgeColor);
            badgePaint.setStyle(Paint.Style.FILL);

            canvas.drawCircle(centerX - dotRadius * 0.5f, centerY  + dotRadius * 0.5f, dotRadius, badgePaint);
        }

        return itemRect;
    }

    /**
     * Draw the background color or image
     * @param canvas Draw on the canvas
     */
    public final void drawBackground(Canvas canvas) {
        // Recomputed on every draw. The strip above barTop is reserved for bubbles and is left
        // unpainted.
        barTop = bottomBarHeight + bubbleVerticalPadding * 2;
        if (bgBitmap != null) {
            Rect src = new Rect(0, 0, bgBitmap.getWidth(), bgBitmap.getHeight());
            Rect dst = new Rect(0, barTop, getWidth(), getHeight());
            canvas.drawBitmap(bgBitmap, src, dst, bitmapPaint);
        } else {
            // labelPaint is also used to fill the background and the divider; drawItem sets its
            // color again before drawing any title.
            labelPaint.setColor(bgColor);
            Rect tabRect = new Rect(0, barTop, getWidth(), getHeight());
            canvas.drawRect(tabRect, labelPaint);
        }
    }

    /**
     * Draw the tab divider line
     * @param canvas Draw on the canvas
     */
    public final void drawDivider(Canvas canvas) {
        labelPaint.setColor(lineColor);
        canvas.drawLine(0, barTop, getWidth(), barTop, labelPaint);
    }

    /**
     * Draw the index bubble
     * @param canvas The canvas
     * @param text The bubble text
     * @param rectF The item rect
     */
    public final RectF drawBubble(Canvas canvas, String text, Rect rectF) {

        if (bubblePaint == null) {
            bubblePaint = new Paint();
        }
        Rect textRect = new Rect();
        bubblePaint.setTextSize(bottomBarHeight);
        // Text that would make the bubble wider than the view minus its margins and fixed parts is
        // cut to fit.
        float maxLen = getWidth() - bubblePadding - bubbleMargin * 2
                - arrowIconWidth - bubbleIconRightMargin - iconTextGap;
        int firstIndex = bubblePaint.breakText(text, true, maxLen, null);
        text = text.substring(0, firstIndex);

        bubblePaint.getTextBounds(text, 0, text.length(), textRect);

        int centreX = (rectF.left + rectF.right) / 2;
        // Width is the text plus the left padding, the arrow icon, its right margin and the gap
        // between text and icon.
        int bubbleWidth = textRect.width() + bubblePadding + arrowIconWidth + bubbleIconRightMargin + iconTextGap;
        int left = centreX - bubbleWidth / 2;
        int right = centreX + bubbleWidth / 2;

        // Keeps the bubble bubbleMargin inside the view. For example, a bubble 200 wide centered
        // at 60 with a margin of 30 would start at -40, so it is moved to run from 30 to 230.
        if (left <= bubbleMargin) {
            left = bubbleMargin;
            right = left + bubbleWidth;
        } else if (right >= getWidth() - bubbleMargin) {
            right = getWidth() - bubbleMargin;
            left = right - bubbleWidth;
        }

        int bubbleHeight = textRect.height() + bubbleVerticalPadding * 2;
        // Bubbles always start at y 0, inside the strip above barTop.
        RectF bubbleRectF = new RectF(left, 0, right, bubbleHeight);
        bubblePaint.setColor(bubbleColor);

        // draw bubble body
        canvas.drawRoundRect(bubbleRectF, bubbleRectF.height() / 2, bubbleRectF.height() / 2, bubblePaint);

        // draw arrow
        Path path = new Path();
        // The arrow stays at the item center even when the body has been shifted. Its tip is
        // arrowSize below the bubble, and its base lies 2 px inside the body so the two shapes
        // join without a gap.
        path.moveTo(centreX, bubbleRectF.bottom + arrowSize);
        path.lineTo(centreX - arrowSize, bubbleRectF.bottom - 2);
        path.lineTo(centreX + arrowSize, bubbleRectF.bottom - 2);
        path.close();
        canvas.drawPath(path, bubblePaint);

        bubblePaint.setColor(bubbleTextColor);

        Paint.FontMetricsInt metrics = bubblePaint.getFontMetricsInt();

        // Baseline one vertical padding above the bubble bottom, corrected by half the descent.
        int baseLine = bubbleHeight - bubbleVerticalPadding - metrics.descent/2;
        canvas.drawText(text, bubbleRectF.left + bubblePadding, baseLine, bubblePaint);

        // The right arrow icon is placed bubbleIconRightMargin from the right edge, centered
        // vertically.
        Bitmap bitmap = loadBitmap(bubbleIconRes);
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        int iconRight = (int) (bubbleRectF.right - bubbleIconRightMargin);
        int iconTop = (int) (bubbleRectF.top + (bubbleRectF.height() - arrowIconHeight) / 2.0f);
        Rect dst = new Rect(iconRight - arrowIconWidth, iconTop,
                iconRight, iconTop + arrowIconHeight);
        canvas.drawBitmap(bitmap, src, dst, bitmapPaint);

        // onTouchEvent uses this rectangle as the tap area for message clicks.
        return bubbleRectF;
    }


    public final Bitmap loadBitmap(int resId) {
        if (bitmapCache == null) {
            bitmapCache = new SparseArray<>();
        }
        Bitmap bitmap = bitmapCache.get(resId);
        if (bitmap == null) {
            // Decoded once per resource id; later draws reuse the cached bitmap.
            bitmap = BitmapFactory.decodeResource(getResources(), resId);
            bitmapCache.put(resId, bitmap);
        }
        return bitmap;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no item listener registered, all touches go to the default handler, message clicks
        // included.
        if (itemClickListeners == null || itemClickListeners.size() == 0) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                if (items == null) {
                    // Returning true only inside an item or bubble makes this view receive the
                    // rest of the gesture; a false return means the lift is never delivered here.
                    return false;
                }
                for (int i = 0; i < items.size(); i++) {
                    RectF rectF = itemTextRects.get(i);
                    Rect rect = itemRects.get(i);
                    if ((rectF != null && rectF.contains(downX, downY))
                            || (rect != null && rect.contains(downX, downY))) {
                        return true;
                    }
                }
                return false;
            case MotionEvent.ACTION_UP:
                int upX = (int) event.getX();
                int upY = (int) event.getY();
                // Straight-line distance from down to up. With a touch slop of 8 px, anything over
                // 16 px is treated as a scroll, not a tap.
                double distance = Math.sqrt(Math.abs(downX - upX) * Math.abs(
                        downX - upX)
                        + Math.abs(downY - upY) * Math.abs(downY - upY));

                //移动距离过大，不视为点击
                if (distance > ViewConfiguration.get(getContext()).getScaledTouchSlop() * 2) {
                    return super.onTouchEvent(event);
                }

                // For each index the bubble is checked before the item rectangle, so a tap on a
                // bubble never counts as an item tap.
                for (int i = 0; i < items.size(); i++) {
                    RectF rectF = itemTextRects.get(i);
                    if (msgClickListeners != null && rectF != null && rectF.contains(upX, upY)) {
                        for (OnMsgClickListener listener : msgClickListeners) {
                            listener.onMsgClick(i, this);
                        }
                        return true;
                    }
                    Rect rect = itemRects.get(i);
                    if (itemClickListeners != null && rect != null && rect.contains(upX, upY)) {
                        if (i != currentIndex) {
                            for (OnItemClickListener listener : itemClickListeners) {
                                listener.onItemClick(i, this);
                            }
                            return true;
                        } else {
                            checkDoubleClick(i);
                            return super.onTouchEvent(event);
                        }
                    }
                }
            // An up event that hits nothing falls through to here.
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * The first tap on the current item records its index and time. A second tap on the same index
     * within 300 ms fires the listeners and clears the record, so a third tap starts over.
     */
    public final void checkDoubleClick(int index) {
        if (lastClick == null) {
            lastClick = new Pair<>(index, System.currentTimeMillis());
            return;
        }
        int preClickIndex = lastClick.first;
        long preClickTime = lastClick.second;
        // The last check also requires that the selection has not moved to another index since the
        // first tap.
        if (preClickIndex == index && System.currentTimeMillis() - preClickTime <= 300 && lastClick.first == currentIndex) {
            if (itemDoubleClickListeners != null) {
                for (OnItemDoubleClickListener listener : itemDoubleClickListeners) {
                    listener.onItemDoubleClick(index, this);
                }
            }
            lastClick = null;
        } else {
            lastClick = new Pair<>(index, System.currentTimeMillis());
        }
    }

    /**
     * No redraw is posted; the bitmap appears on the next draw.
     */
    public void setBgBitmap(Bitmap bgBitmap) {
        this.bgBitmap = bgBitmap;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        postInvalidate();
    }

    public void setFontSize(int fontSizeDp) {
        // The argument is converted as sp, and the label metrics are refreshed so baselines use
        // the new size.
        this.fontSize = (int) spToPx(fontSizeDp);
        labelPaint.setTextSize(fontSize);
        labelMetrics = labelPaint.getFontMetricsInt();
        postInvalidate();
    }

    public void setIconSize(int iconSizeDp) {
        // The argument is converted from dp; only the icon mode uses this size.
        this.iconSize = (int) dpToPx(iconSizeDp);
        postInvalidate();
    }

    /** The bean class */
    public static class Item {

        /** Icon Res */
        public int selectedIconRes;
        public int normalIconRes;
        public String title;
        public Bitmap selectedIcon;
        public Bitmap normalIcon;
        public int badgeCount;
        public boolean showDot;
        /**
         * Hidden items take no width and get no rectangles, so they cannot be tapped.
         */
        public boolean visible = true;

        /** Image */
        public Bitmap image;
        public Bitmap selectedImage;

        /**
         * The first resource is the normal icon and the second is the selected one, the reverse of
         * the field order above.
         */
        public Item(int resId, int resId1, String title) {
            this.selectedIconRes = resId1;
            this.normalIconRes = resId;
            this.title = title;
        }
    }
}
