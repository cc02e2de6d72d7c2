/*
 * Callbacks that receive stroke points, each with a page number, position, ink thickness and
 * sensitivity, plus a string message hook.
 */
package com.artifex.utils;

public interface DrawCallback {
    void beginStroke(int pageNumber, float x, float y, float inkThickness, float sensitivity);

    void drawMark(int pageNumber, float x, float y, float inkThickness, float sensitivity);

    void endStroke(int pageNumber, float x, float y, float inkThickness, float sensitivity);

    void showMessage(String which);
}
