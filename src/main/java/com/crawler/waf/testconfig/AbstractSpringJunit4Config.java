/*
 * Test base whose setUp runs the subclass's initUserId before the inherited authenticated setup.
 */
package com.crawler.waf.testconfig;

public abstract class AbstractSpringJunit4Config extends BaseSpringJunit4Config {

	@Override
	public void setUp() {
        initUserId();
		super.setUp();
	}

	protected abstract void initUserId();
}
