/*
 * Declares an empty final class holding no fields or methods.
 */
package com.IxdaRo.OnTV;

public final class Common$$ExternalSyntheticApiModelOutline0 {}
