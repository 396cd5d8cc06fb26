package unnamed

// Yields the values in link order; the next index sits in bits 31..61 of each link,
// and Int.MAX_VALUE marks the end of the chain.
fun bitIterationCoroutine(
    holder: Holder,
    receiver: Sink
): suspend SequenceScope<Any?>.() -> Unit = {
    val table = holder.table
    val links = table.links
    var index = table.head
    while (index != Int.MAX_VALUE) {
        // Shifting by 31 and masking 31 bits reads bits 31..61; a link of 5L shl 31 gives next 5.
        val next = ((links[index] shr 31) and 0x7fffffffL).toInt()
        receiver.current = index
        yield(holder.table.values[index])
        index = next
    }
}
