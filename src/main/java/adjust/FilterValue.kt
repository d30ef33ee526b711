package adjust

/** A bare adjustable value, as copied by BaseGroupFilter.cloneFilters. */
class FilterValue : AdjustableAiFilter()
