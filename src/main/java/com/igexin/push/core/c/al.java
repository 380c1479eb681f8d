/*
 * When run, passes g.t under 1 and g.u under 20 to l.access$6200, then calls f.a(). The value
 * under 20 goes through l.access$6900, but g.t is encrypted directly from its default-charset
 * bytes.
 */
package com.igexin.push.core.c;

import com.igexin.push.util.EncryptUtils;

class al extends com.igexin.push.b.d
{
	final l a;

	al(l owner)
	{
		this.a = owner;
	}

	@Override
	public void a()
	{
		l.access$6200(l.a(), d, 1, EncryptUtils.getBytesEncrypted(String.valueOf(com.igexin.push.core.g.t).getBytes()));
		l.access$6200(l.a(), d, 20, l.access$6900(this.a, com.igexin.push.core.g.u));
		com.igexin.push.util.f.a();
	}
}
