/*
 * Sums statistics rows column by column and takes each column's name from the first row.
 */
package kiv.java

object base {
  def java_statistics_sum_rec[A](n: Int, li: List[List[(A, Int)]], res: List[(A, Int)]): List[(A, Int)] = {
    // Works from the last column down and prepends each sum, so the column order is kept. Each row
    // needs at least as many entries as the first row, and an empty list fails at li.head.
    if (n == 0)
      res
    else {
      val name = li.head(n-1)._1
      val vali = (for (x <- li) yield x(n-1)._2).sum
      val res1 = Tuple2(name, vali) :: res
      java_statistics_sum_rec(n-1, li, res1) 
    }
  }
    
  def java_statistics_sum[A](li: List[List[(A, Int)]]): List[(A, Int)] = {
    java_statistics_sum_rec(li.head.length, li, List())
  }  
}
