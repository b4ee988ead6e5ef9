/*
 * Callback with no arguments and no result.
 */
package com.torbevia.pricechecker;

@FunctionalInterface
interface Action
{
    void run();
}
