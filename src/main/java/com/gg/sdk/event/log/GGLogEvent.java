/*
 * Entry point for event logging. createInstance applies the config's debug flag to the shared
 * logger and fetches the shared handler from GGLogEventFactory. Each logEvent call then hands its
 * map to that handler's onStats.
 */
package com.gg.sdk.event.log;

import com.gg.sdk.event.log.interfaces.LogEventListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class GGLogEvent
{
	/**
	 * This is a weak reference, but GGLogEventFactory keeps the same handler in a static field, so
	 * the handler stays reachable.
	 */
	private WeakReference< LogEventListener > handlerRef;

	private GGLogEvent( GGLogEventConfig config )
	{
		this.setup( config );
	}

	private void setup( GGLogEventConfig config )
	{
		// With a null config, handlerRef stays null and every logEvent call returns without doing
		// anything.
		if( config != null )
		{
			GGLogEventFactory.getLogger().setDebugMode( config.isDebug() );
			handlerRef = new WeakReference<>( GGLogEventFactory.getEventHandler( config ) );
		}
	}

	public static GGLogEvent createInstance( GGLogEventConfig config )
	{
		return new GGLogEvent( config );
	}

	public void logEvent( HashMap< String, String > map )
	{
		// The default cache time of 25200 is passed through unchanged. LogEventTask stores it on
		// the event, and LogPackageCache.start compares a cached file's cache time against elapsed
		// seconds.
		logEventWithCacheTime( map, 25200L );
	}

	public void logEventWithCacheTime( HashMap< String, String > map, long cacheTime )
	{
		// no handler exists when the instance was created without a config
		if( handlerRef == null )
			return;
		LogEventListener handler = handlerRef.get();
		if( handler != null )
			handler.onStats( map, cacheTime );
	}
}
