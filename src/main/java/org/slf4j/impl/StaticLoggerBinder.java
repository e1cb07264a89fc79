package org.slf4j.impl;

import org.slf4j.ILoggerFactory;
import org.slf4j.spi.LoggerFactoryBinder;

import no.qualaza.android.blackbox.BlackBoxLoggerFactory;

/** Binds slf4j to BlackBox: every LoggerFactory.getLogger call gets a BlackBoxLogger. */
public final class StaticLoggerBinder implements LoggerFactoryBinder {

	private static final StaticLoggerBinder SINGLETON = new StaticLoggerBinder();

	/** The slf4j API version this binding is compiled for; not final, as slf4j asks. */
	public static String REQUESTED_API_VERSION = "1.6.99";

	private final ILoggerFactory loggerFactory = new BlackBoxLoggerFactory();

	private StaticLoggerBinder() {
	}

	public static final StaticLoggerBinder getSingleton() {
		return SINGLETON;
	}

	@Override
	public ILoggerFactory getLoggerFactory() {
		return loggerFactory;
	}

	@Override
	public String getLoggerFactoryClassStr() {
		return BlackBoxLoggerFactory.class.getName();
	}
}
