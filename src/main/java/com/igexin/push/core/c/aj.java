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
		// l.a() is fetched once and reused for all three calls.
		l instance = l.a();
		l.access$4900(instance, d, 2, com.igexin.push.core.g.A);

		// g.t is turned into a String before it goes through access$6900.
		String ver = String.valueOf(com.igexin.push.core.g.t);
		l.access$6200(instance, d, 1, l.access$6900(this.a, ver));

		l.access$6200(instance, d, 20, l.access$6900(this.a, com.igexin.push.core.g.u));

		a.h();
	}
}
