package net.sollatro.define.validator.util;

import net.sollatro.define.validator.ValidationImpl;
import net.sollatro.validator.api.model.ConfigOptions;

/**
 * Class responsible for handling Java classloading gymnastics. Intended to be used in a try-with-resources statement:
 * <p>
 * <code>
 *     try (ClassLoaderScope scope = ClassLoaderScope.newInstance(options)) {
 *         // some code
 *     }
 * </code>
 * <p>
 * The set logic can be disabled with the option {@code SetClassLoader=false}.
 */
public interface ClassLoaderScope extends AutoCloseable {

    String SET_CLASS_LOADER_KEY = "SetClassLoader";

    /**
     * Method override to prevent requiring a checked exception from a try-with-resources statement.
     */
    @Override
    void close();

    /**
     * Create a new instance of the appropriate {@link ClassLoaderScope} implementation.
     *
     * @param config the {@link ConfigOptions} checked for the {@code SetClassLoader} option
     * @return the implementation corresponding to the initial (pre-scope) classloader strategy
     */
    static ClassLoaderScope newInstance(final ConfigOptions config) {
        // A missing key means enabled; a present key enables only for "true" (case-insensitive),
        // so any other value, including empty, disables it.
        boolean setClassLoader = !config.hasProperty(SET_CLASS_LOADER_KEY)
                || Boolean.parseBoolean(config.getProperty(SET_CLASS_LOADER_KEY));

        return setClassLoader ?
                new RealClassLoaderScope() :
                new NoopClassLoaderScope();
    }

    /**
     * Typical implementation that sets a classloader on the current thread
     */
    final class RealClassLoaderScope implements ClassLoaderScope {

        final private ClassLoader originalLoader;

        /**
         * Sets the ClassLoader under control of this class on the current thread, and saves the original value of
         * the current thread's classloader for later.
         */
        public RealClassLoaderScope() {

            // Captured before the swap so close() can restore it; the scope assumes close() runs
            // on the same thread that constructed it.
            originalLoader = Thread.currentThread().getContextClassLoader();
            // The loader that loaded ValidationImpl becomes the context loader for everything run
            // inside the scope.
            Thread.currentThread().setContextClassLoader(ValidationImpl.class.getClassLoader());
        }

        /**
         * Sets the current thread's classloader back to the value it was before this class modified it
         */
        @Override
        public void close() {

            // Restores even a null original loader; calling close() twice just sets the same value
            // again.
            Thread.currentThread().setContextClassLoader(originalLoader);
        }
    }

    /**
     * A no-op implementation that leaves the current thread's context classloader untouched.
     */
    final class NoopClassLoaderScope implements ClassLoaderScope {
        /**
         * Nothing was changed at construction, so there is nothing to restore.
         */
        @Override
        public void close() {
            // Blank
        }
    }
}
