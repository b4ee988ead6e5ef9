/*
 * Callback taking three arguments and returning nothing.
 */
package com.torbevia.pricechecker;

@FunctionalInterface
interface Action3<A, B, C>
{
    void run(A first, B second, C third);
}
