package com.selnelix.ventus.bluetooth;

import android.graphics.Canvas;

/**
 * Renders runs of text in a fixed character grid.
 */
interface TextRenderer {
    /**
     * Get the width of a single character for the current typeface and font
     * size, in pixels.
     *
     * @return the width of a single character, in pixels.
     */
    int getCharacterWidth();

    /**
     * Get the height of a single character for the current typeface and font
     * size, in pixels.
     *
     * @return the height of a single character, in pixels.
     */
    int getCharacterHeight();

    /**
     * Render a run of characters to the provided {@link Canvas}.
     *
     * @param canvas      The Canvas to draw the text run to.
     * @param x           The x-coordinate of the left margin, in pixels.
     * @param y           The y-coordinate of the baseline, in pixels.
     * @param textStyle   The style of the text.
     * @param text        The text to be rendered.
     * @param index       The position in the text array that the run starts
     *                    from.
     * @param count       The number of characters to render.
     * @param cursorStyle The style of the cursor.
     */
    void drawTextRun(Canvas canvas, float x, float y,
                     int textStyle, char[] text, int index, int count, boolean selectionOverride,
                     int cursorMode, int cursorStyle);
}
