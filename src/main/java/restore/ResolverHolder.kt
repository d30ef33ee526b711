package restore

class ResolverHolder(val resolver: Resolver)
