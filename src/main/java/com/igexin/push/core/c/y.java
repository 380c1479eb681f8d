/*
 * When run, passes 30 and the result of l.access$6900 for the stored string to l.access$6200 on
 * l.a().
 */
package com.igexin.push.core.c;

class y extends com.igexin.push.b.d
{
	final l b;
	final String a;

	y(l owner, String value)
	{
		this.b = owner;
		this.a = value;
	}

	@Override
	public void a()
	{
		l.access$6200(l.a(), d, 30, l.access$6900(this.b, this.a));
	}
}
