/*
 * Prepares a call's exchange before the rest of the chain runs. It checks the call's flags under
 * its lock, gets a codec from the call's exchange finder, and wraps it in a new exchange stored on
 * the call. It then proceeds with a chain copy bound to that exchange.
 */
package app.net.interceptor

import java.io.IOException

/**
 * Opens a connection for the call and proceeds with an exchange bound to it.
 */
object ConnectInterceptor : Be.v_2 {
    override fun intercept(chain: Be.v_2.a_2): Be.E_2 {
        val realChain = chain as Ge.g_2
        val call = realChain.a
        synchronized(call) {
            check(call.n) { "released" }
            check(!call.m)
            check(!call.l)
        }
        val exchangeFinder = call.h!!
        val client = call.a
        val codec = try {
            exchangeFinder.a(
                client.f,
                realChain.e.b != "GET",
                realChain.f,
                realChain.g,
                realChain.h
            ).j(client, realChain)
        } catch (e: Fe.m_2) {
            // Each failure is reported to the finder before rethrowing, and a plain IOException is
            // rethrown wrapped in Fe.m_2.
            exchangeFinder.c(e.b)
            throw e
        } catch (e: IOException) {
            exchangeFinder.c(e)
            throw Fe.m_2(e)
        }
        val exchange = Fe.c_2(call, call.d, exchangeFinder, codec)

        call.k = exchange
        call.p = exchange
        synchronized(call) {
            call.l = true
            call.m = true
        }
        if (call.o) throw IOException("Canceled")
        return Ge.g_2.c(realChain, 0, exchange, null, 61).a(realChain.e)
    }
}
