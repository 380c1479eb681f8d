package com.igexin.push.core.c;

class ag extends com.igexin.push.b.d
{
	final l c;
	final boolean a;
	final String b;

	ag(l owner, boolean byEnable, String byValue)
	{
		this.c = owner;
		this.a = byEnable;
		this.b = byValue;
	}

	@Override
	public void a()
	{
		// A true flag passes 0x32 (50) and a false flag passes 0x31 (49).
		l.access$6200(l.a(), d, this.a ? 0x32 : 0x31, l.access$6900(this.c, this.b));
	}
}
