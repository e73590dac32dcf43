/*
 * The holder of a list that IndexedListLambda's second constructor is given beside the list
 * itself. The lambda does not keep it and calls nothing on it: the lookup reads the list it gets.
 */
package app.cache2

interface ListHost
