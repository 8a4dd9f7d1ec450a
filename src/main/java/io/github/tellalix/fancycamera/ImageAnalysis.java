/*
 * Declares an empty public ImageAnalysis class with no fields, constructors or methods of its own.
 */
package io.github.tellalix.fancycamera;

public class ImageAnalysis {}
