/*
 * Callback taking one argument and returning nothing.
 */
package com.torbevia.pricechecker;

@FunctionalInterface
interface Action1<A>
{
    void run(A value);
}
