package com.priroto.adaptxt.core.coreapi;

/**
 * Dispatcher of the configuration commands. No caller runs them, so each one answers
 * KPT_SC_ERROR through the base dispatcher.
 */
public class KPTConfigDispatcher extends KPTDispatcher {
}
