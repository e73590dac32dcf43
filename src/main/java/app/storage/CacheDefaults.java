/*
 * Holds one shared value, created lazily on first access by FactoryLambda(4).
 */
package app.storage;

import kotlin.Lazy;

import app.ui.content.AppUtils;

import lambdas.FactoryLambda;

public abstract class CacheDefaults {
    public static final Lazy cacheScope = AppUtils.newLazy(new FactoryLambda(4));
}
