/*
 * Declares an empty final class with no fields or methods.
 */
package com.brironia.applock;

public final class EmptyHolder
{
}
