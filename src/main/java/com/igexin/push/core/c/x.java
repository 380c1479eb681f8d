/*
 * When run, passes 31 and the result of l.access$6900 for the stored string to l.access$6200 on
 * l.a().
 */
package com.igexin.push.core.c;

class x extends com.igexin.push.b.d
{
	final l b;
	final String a;

	x(l owner, String value)
	{
		this.b = owner;
		this.a = value;
	}

	@Override
	public void a()
	{
		l.access$6200(l.a(), d, 31, l.access$6900(this.b, this.a));
	}
}
