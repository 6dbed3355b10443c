/*
 * An event class with no fields; receivers act on its arrival alone.
 */
package ru.evdadex.events;

public class CancelOrderEvent {}
