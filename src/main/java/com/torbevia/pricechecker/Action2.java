/*
 * Callback taking two arguments and returning nothing.
 */
package com.torbevia.pricechecker;

@FunctionalInterface
interface Action2<A, B>
{
    void run(A first, B second);
}
