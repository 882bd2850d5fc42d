/*
 * Lazily creates one static instance each of the logger, event handler, queue, sender and cache,
 * and hands the same object back on later calls. Every getter except getLogger re-applies its
 * arguments to the existing instance on each call, so the most recent config and collaborators
 * replace the earlier ones. The handler calls getReceiver from its worker task, which wires the
 * handler into the queue.
 */
package com.gg.sdk.event.log;

import android.content.Context;

import com.gg.sdk.event.log.interfaces.LogEventListener;
import com.gg.sdk.event.log.interfaces.LogEventQueueManager;
import com.gg.sdk.event.log.interfaces.LogEventStore;
import com.gg.sdk.event.log.interfaces.LogEventSubmitter;
import com.gg.sdk.event.log.util.DebugLogger;

public class GGLogEventFactory
{
	private static LogEventListener eventHandler;
	private static LogEventQueueManager receiver;
	private static LogEventSubmitter dispatcher;
	private static LogEventStore cache;
	private static DebugLogger logger;

	public static DebugLogger getLogger( )
	{
		if( logger == null )
			logger = new DebugLogger( );
		return logger;
	}

	public static LogEventListener getEventHandler( GGLogEventConfig config )
	{
		if( eventHandler == null )
			eventHandler = GGLogEventHandler.create( config );
		// This also runs right after create, whose constructor has already applied the config
		// once, so a first call applies the same config twice.
		eventHandler.onConfig( config );
		return eventHandler;
	}

	public static LogEventQueueManager getReceiver( GGLogEventConfig config, LogEventListener handler )
	{
		if( receiver == null )
			receiver = new LogEventQueue( config, handler );
		receiver.init( config, handler );
		return receiver;
	}

	public static LogEventSubmitter getDispatcher( GGLogEventConfig config, LogEventQueueManager receiver, LogEventListener handler )
	{
		if( dispatcher == null )
			dispatcher = new LogEventSender( config, handler, receiver );
		dispatcher.init( config, handler, receiver );
		return dispatcher;
	}

	public static LogEventStore getCache( Context context, LogEventQueueManager receiver )
	{
		if( cache == null )
			cache = new LogPackageCache( context, receiver );
		// open replaces the receiver reference and sets the cache directory again, so a later call
		// can point the shared cache at another context.
		cache.open( context, receiver );
		return cache;
	}
}
