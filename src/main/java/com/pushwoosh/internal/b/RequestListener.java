package com.pushwoosh.internal.b;

/** Hears how a Request ended: a(Exception) when it failed, a(Request) when it succeeded. */
public interface RequestListener
{
  void a(Exception e);

  void a(Request request);
}
