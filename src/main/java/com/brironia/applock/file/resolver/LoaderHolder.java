/*
 * Wraps one SecretMediaLoader, fixed at construction in a package-visible field.
 */
package com.brironia.applock.file.resolver;

public final class LoaderHolder<E> {
    final SecretMediaLoader loader;

    public LoaderHolder(SecretMediaLoader loader){
        this.loader = loader;
    }
}
