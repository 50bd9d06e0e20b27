/*
 * Wraps one NativePicContentResolver, fixed at construction in a package-visible field.
 */
package com.brironia.applock.file.resolver;

public final class ResolverHolder<E> {
    final NativePicContentResolver resolver;

    public ResolverHolder(NativePicContentResolver resolver) {
        this.resolver = resolver;
    }
}
