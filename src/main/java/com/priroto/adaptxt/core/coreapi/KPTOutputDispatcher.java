package com.priroto.adaptxt.core.coreapi;

/**
 * Dispatcher of the output commands. The native layer has no output calls, so each one answers
 * KPT_SC_ERROR through the base dispatcher.
 */
public class KPTOutputDispatcher extends KPTDispatcher {
}
