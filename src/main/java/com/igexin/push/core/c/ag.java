/*
 * When run, passes the result of l.access$6900 for the stored string to l.access$6200 on l.a(),
 * with 0x32 if the flag is true and 0x31 otherwise.
 */
package com.igexin.push.core.c;

class ag extends com.igexin.push.b.d
{
	final l c;
	final boolean a;
	final String b;

	ag(l owner, boolean enabled, String value)
	{
		this.c = owner;
		this.a = enabled;
		this.b = value;
	}

	@Override
	public void a()
	{
		l.access$6200(l.a(), d, this.a ? 0x32 : 0x31, l.access$6900(this.c, this.b));
	}
}
