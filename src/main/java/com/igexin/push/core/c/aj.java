/*
 * When run, calls l.access$4900 with 2 and g.A. It then calls l.access$6200 with 1 and g.t, then
 * with 20 and g.u, each value first going through l.access$6900. It finishes by calling a.h().
 */
package com.igexin.push.core.c;

class aj extends com.igexin.push.b.d
{
	final l a;

	aj(l owner)
	{
		this.a = owner;
	}

	@Override
	public void a()
	{
		l instance = l.a();
		l.access$4900(instance, d, 2, com.igexin.push.core.g.A);

		l.access$6200(instance, d, 1, l.access$6900(this.a, String.valueOf(com.igexin.push.core.g.t)));

		l.access$6200(instance, d, 20, l.access$6900(this.a, com.igexin.push.core.g.u));

		a.h();
	}
}
