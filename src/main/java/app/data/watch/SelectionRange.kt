/*
 * The DAO of the movies table. The database still creates and clears that table (see VariantHolder
 * and TordelorDatabase_Impl.clearAllTables), but no query of it survives in the code, so the DAO
 * has no members; TordelorDatabase_Impl only names it in getRequiredTypeConverters.
 */
package app.data.watch

interface SelectionRange
