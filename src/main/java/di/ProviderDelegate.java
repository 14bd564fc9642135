package di;

import provider.ValueProvider;

/**
 * Provider that {@link ScopedProvider#create} wraps so that its value is cached.
 */
public interface ProviderDelegate extends ValueProvider {}
