/*
 * Copies a collection into an array by walking its iterator rather than trusting its reported
 * size, so the result holds exactly the elements the iterator yields even if that differs from
 * size. Both functions start from the reported size, grow the buffer when more elements appear and
 * trim or null-mark when fewer appear. toTypedArray fills the caller's array when it is large
 * enough, otherwise a new array of the same component type.
 */
package app.collections

class CollectionArrays {
    companion object{
        private val EMPTY_ARRAY = arrayOfNulls<Any>(0)

        @JvmStatic
        fun toObjectArray(collection: Collection<*>): Array<Any?> {
            val size = collection.size
            if (size == 0){
                return EMPTY_ARRAY
            }else{
                val iter = collection.iterator()
                if (!iter.hasNext()){
                    return EMPTY_ARRAY
                }else{
                    var i:Int = 0
                    var array = arrayOfNulls<Any>(size)
                    // Invariant: i counts the elements stored so far and is always below
                    // array.size at the top of the loop.
                    while (true) {
                        array[i] = iter.next()
                        i += 1
                        if (i >= array.size){
                            if (!iter.hasNext()){
                                return array
                            }
                            // grow by about half, capped just below Int.MAX_VALUE
                            var finalSize = (i * 3 + 1) ushr 1
                            // If i * 3 + 1 overflows Int, the unsigned shift can give a value not
                            // above i, so the size jumps to Int.MAX_VALUE - 2 instead, or fails
                            // once that is reached; for i = 10 the normal case gives (31) ushr 1 =
                            // 15.
                            if (finalSize <= i){
                                if (i >= Int.MAX_VALUE - 2){
                                    throw OutOfMemoryError()
                                }
                                finalSize = Int.MAX_VALUE - 2
                            }
                            array = array.copyOf(finalSize)
                        }else{
                            if (!iter.hasNext()){
                                // The iterator gave fewer elements than size reported, so the
                                // result is trimmed to the i elements seen.
                                return array.copyOf(i)
                            }
                        }
                    }
                }
            }
        }

        @JvmStatic
        fun toTypedArray(collection: Collection<*>,array:Array<Any?>?):Array<Any?>{
            // The argument array is required, even when the collection is empty.
            if (array == null) {
                throw NullPointerException()
            }
            val size = collection.size
            var i:Int = 0
            if (size==0){
                if (array.size > 0) {
                    // Writing null right after the last element (here at index 0) marks where the
                    // contents end in a caller array that is larger than needed.
                    array[0] = null
                }
                return array
            }else{
                val iter = collection.iterator()
                if (!iter.hasNext()){
                    if (array.size > 0) {
                        array[0] = null
                    }
                    return array
                }
                @Suppress("UNCHECKED_CAST")
                var array2 =
                    if (size <= array.size){
                        array
                    }else{
                        // A new array of the caller array's runtime component type is made, so the
                        // result has the same element type as the argument.
                        java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
                    }
                while (true) {
                    array2[i] = iter.next()
                    i += 1
                    if (i >= array2.size){
                        if (!iter.hasNext()){
                            return array2
                        }
                        var finalSize = (i * 3 + 1) ushr 1
                        if (finalSize <= i){
                            if (i >= Int.MAX_VALUE - 2){
                                throw OutOfMemoryError()
                            }
                            finalSize = Int.MAX_VALUE - 2
                        }
                        array2 = array2.copyOf(finalSize)
                    }else{
                        if (!iter.hasNext()){
                            // Only the caller's own array gets the null end marker; a grown or
                            // newly made array is trimmed to i instead.
                            if (array2 == array){
                                array[i] = null
                                return array
                            }
                            return array2.copyOf(i)
                        }
                    }
                }
            }
        }
    }
}
