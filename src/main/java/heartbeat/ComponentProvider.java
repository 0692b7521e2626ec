/*
 * Builds a value each time get() is called: kind 0 makes a new HeartBeatStorage from a context and
 * a name. Any other kind has a registration's factory build its component against a
 * DependencyContainer over that registration and host.
 */
package heartbeat;

import android.content.Context;

import components.ComponentHost;
import components.Registration;

import container.DependencyContainer;

public final class ComponentProvider implements inject.ValueProvider {
	public final int kind;
	public final Object first;
	public final Object second;

	@Override // inject.ValueProvider
	public final Object get() {
		switch (kind) {
			case 0:
				// A fresh storage object is built on every call; nothing is cached here.
				return new HeartBeatStorage((Context) this.first, (String) this.second);
			default:
				ComponentHost componentHost = (ComponentHost) this.first;
				// getClass() makes a null host fail here with a NullPointerException.
				componentHost.getClass();
				Registration registration = (Registration) this.second;
				return registration.factory.build(new DependencyContainer(registration, componentHost));
		}
	}

	public ComponentProvider(int i, Object obj, Object obj2) {
		this.kind = i;
		this.first = obj;
		this.second = obj2;
	}
}
