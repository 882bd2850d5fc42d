/*
 * Receives log requests and server responses and moves all real work onto its own scheduler
 * thread. onConfig stores the config and queues a task that fetches the shared queue from the
 * factory. onStats validates the game id and the map, then queues a LogEventTask. onResponse
 * queues a task that picks the success or failure callback by response code and posts it to the
 * main thread. Tasks reach the receiver through receiverRef, so they depend on the onConfig task
 * having set it.
 */
package com.gg.sdk.event.log;

import android.os.Handler;
import android.os.Looper;

import com.gg.sdk.core.network.ResponseData;
import com.gg.sdk.core.scheduler.IThreadScheduler;
import com.gg.sdk.core.scheduler.ThreadSchedulerImp;
import com.gg.sdk.event.log.interfaces.LogEventListener;
import com.gg.sdk.event.log.interfaces.LogEventQueueManager;
import com.gg.sdk.event.log.util.DebugLogger;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class GGLogEventHandler implements LogEventListener
{
	DebugLogger logger;
	GGLogEventConfig config;
	IThreadScheduler scheduler;
	WeakReference< LogEventQueueManager > receiverRef;

	private GGLogEventHandler( GGLogEventConfig config )
	{
		this.logger = GGLogEventFactory.getLogger( );
		this.scheduler = new ThreadSchedulerImp( "c" );
		// This sets config and schedules the queue lookup, so receiverRef is filled in only after
		// that scheduled task runs.
		this.onConfig( config );
	}

	public static LogEventListener create( GGLogEventConfig config )
	{
		return new GGLogEventHandler( config );
	}

	@Override
	public void onConfig( GGLogEventConfig config )
	{
		if( config == null )
			logger.logMessage( "GGLogEventHandler init -> GGLogEventConfig is empty" );
		else
		{
			this.config = config;
			scheduler.add( new Runnable( ) {
				@Override
				public void run( )
				{
					// The queue gets this handler as its listener, which closes the loop for
					// onResponse.
					receiverRef = new WeakReference<>( GGLogEventFactory.getReceiver( GGLogEventHandler.this.config, GGLogEventHandler.this ) );
				}
			} );
		}
	}

	@Override
	public void onStats( HashMap< String, String > logs, long cacheTime )
	{
		// A game id that is null, empty or the literal text "null" counts as missing, and the
		// event is dropped with only a log line.
		if( config == null || config.getGameId( ) == null || "".equals( config.getGameId( ) ) || "null".equals( config.getGameId( ) ) )
			logger.logMessage( "gameId is empty" );
		else if( logs == null || logs.size( ) == 0 )
			logger.logMessage( "logs is empty" );
		else
			scheduler.add( new LogEventTask( this, logs, cacheTime ) );
	}

	@Override
	public void onResponse( final ResponseData response )
	{
		if( response == null )
		{
			logger.logMessage( "launchEventResponseTask -> ResponseData is empty" );
			return;
		}
		scheduler.add( new Runnable( )
		{
			@Override
			public void run( )
			{
				if( response == null )
					logger.logMessage( "launchEventResponseTask -> ResponseData is empty" );
				else if( config == null )
					logger.logMessage( "launchEventResponseTask -> GGLogEventConfig is empty" );
				else if( config.getCallback( ) == null )
					logger.logMessage( "launchEventResponseTask -> IGGEventLogCallback is empty" );
				else
				{
					// IGGEventLogCallback methods are always invoked on the main thread, whichever
					// scheduler thread produced the response.
					Handler handler = new Handler( Looper.getMainLooper( ) );
					// Code 0 means success. Any other value, negative ones included, goes to the
					// failure callback.
					if( response.getCode( ) == 0 )
						handler.post( new LogSuccessTask( GGLogEventHandler.this, config.getCallback( ), response ) );
					else
						handler.post( new LogFailureTask( GGLogEventHandler.this, config.getCallback( ), response ) );
				}
			}
		} );
	}
}
