package sshc.transport;

import java.math.BigInteger;

/**
 * Um buffer de dados. Com métodos de importação os dados são acumulados
 * sequencialmente dentro de um array de bytes. Com métodos de leitura, os dados 
 * acumulados são recuperados em partes.
 *  
 */
public class ByteBuffer {
	/**
	 * Array de bytes que representa este buffer de dados
	 */
	protected byte[] data;
	
	/**
	 * Indica a posição atual de leitura ou escrita no buffer.
	 */
	protected int pos;
	
	/**
	 * Número de elementos dentro do buffer.
	 */
	protected int length;
	
	/**
	 * Construtor de buffer de dados. Cria um buffer de bytes de um tamanho determinado.
	 * @param length Tamanho do buffer
	 */
	public ByteBuffer(int length) {
		// length is the capacity of data, not the amount written; pos is the single cursor shared
		// by reads and writes.
		this.length = length;
		data = new byte[length];
		pos = 0;
	}
	
	/**
	 * Construtor de buffer de dados. Cria um buffer de bytes de tamanho zero.
	 */
	public ByteBuffer() {
		this(0);
	}
	
	/**
	 * Construtor de buffer de dados. Cria um buffer de bytes que contém uma cópia
	 * do dados passados como parâmetro. Este buffer não está ligado ao vetor de bytes 
	 * original, sendo assim, alterações nos dados originais não são refletidas neste vetor
	 * e vice-versa.
	 * @param buffer Array de bytes a ser copiado para este ByteBuffer.				 
	 */
	public ByteBuffer(byte[] buffer) {
		length = buffer.length;
		data = new byte[buffer.length];
		System.arraycopy(buffer, 0, data, 0, buffer.length);
		pos = 0;
	}
	
	/**
	 * Retorna todos os bytes contidos no buffer até a posição atual.
	 * <br><b>Ex.:</b> [20][fd][45][22][3d][51][a8][7b]
	 * @return Todos os bytes preenchidos no buffer
	 */
	public byte[] getBytes() {
		byte[] data = new byte[pos];
		
		System.arraycopy(this.data, 0, data, 0, pos);
		
		return data;
	}
	
	/**
	 * Retorna um dado booleano do buffer de dados.
	 * <br><b>Ex.:</b> [01] -> true
	 * @return Um boolean representado por downcast
	 */
	public boolean getBoolean() {
		// Any nonzero byte reads as true, not just 01.
		if(data[pos++] != 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Retorna um byte do buffer de dados.
	 * <br><b>Ex.:</b> [b7]
	 * @return Um byte do buffer de dados
	 */
	public byte getByte() {
		return data[pos++];
	}
	
	/**
	 * Retorna um subconjunto de bytes do buffer de dados.
	 * @param length Número de bytes a ser retornado	 
	 * @return Vetor de bytes
	 */
	public byte[] getBytes(int length) {
		byte[] ret = new byte[length];
		System.arraycopy(data, pos, ret, 0, length);
		pos += length;
		return ret;
	}
	
	/**
	 * Retorna um short do buffer de dados.
	 * <br><b>Ex.:</b> [20][fd] -> 8445
	 * @return Um short
	 */
	public short getShort() {
		short ret;
		// The first byte is not masked, so its sign carries into the result: [ff][ff] -> -1.
		ret = (short) (data[pos++] << 8);
		ret += (short) ((data[pos++] & 0xff) << 0);
		return ret;
	}
	
	/**
	 * Retorna um int do buffer de dados.
	 * <br><b>Ex.:</b> [20][fd][45][22] -> 553469218
	 * @return Um int
	 */
	public int getInt() {
		// Each byte is masked with 0xff so a negative byte cannot set the higher bits. Big-endian:
		// [00][00][01][00] -> 256.
		int ret = (data[pos++] & 0xff) << 24;
		ret += (data[pos++] & 0xff) << 16;
		ret += (data[pos++] & 0xff) << 8;
		ret += (data[pos++] & 0xff) << 0;
		return ret;
	}
	
	/**
	 * Retorna um long do buffer de dados.
	 * @return Um long
	 */
	public long getLong() {
		long ret = (long) (data[pos++] & 0xff) << 56;
		ret += (long) (data[pos++] & 0xff) << 48;
		ret += (long) (data[pos++] & 0xff) << 40;
		ret += (long) (data[pos++] & 0xff) << 32;
		ret += (long) (data[pos++] & 0xff) << 24;
		ret += (long) (data[pos++] & 0xff) << 16;
		ret += (long) (data[pos++] & 0xff) << 8;
		ret += (long) (data[pos++] & 0xff) << 0;
		return ret;
	}
	
	/**
	 * Retorna uma String do buffer de dados. As Strings são representadas por seu tamanho em
	 * bytes e conteúdo.
	 * <br><b>Ex.:</b> [00][00][00][04][6c][6f][67][6f] -> "logo"     
	 * @return Uma String
	 */
	public String getString() {
		// Reads a 4-byte length, then that many bytes, decoded with the platform default charset.
		int length = getInt();		
		String str = new String(getBytes(length));
		return str;
	}
	
	/**
	 * Retorna um inteiro multi-precisão do buffer de dados. Um inteiro multi-precisão
	 * é representado como um String, mas ao ser convertido para dados, seu valor
	 * é correspondente ao valor inteiro representado. 
	 * <br><b>Ex.:</b> [00][00][00][03][00][fd][45] -> 64837
	 * @return Inteiro multi-precisão
	 */
	public BigInteger getMPInt() {
		int length = getInt();
		// A zero length maps to ZERO because new BigInteger on an empty array throws. Bytes are
		// two's complement, so a leading [00] keeps a value with the high bit set positive.
		BigInteger integer = length == 0 ? BigInteger.ZERO : new BigInteger(getBytes(length));
		return integer;
	}
	
	/**
	 * Retorna os bytes de um mpint do buffer de dados.
	 * @return Bytes do inteiro multi-precisão
	 */
	public byte[] getMPBytes() {
		int length = getInt();
		return getBytes(length);
	}
	
	/**
	 * Adiciona um dado booleano no buffer de dados.
	 * @param value Dado booleano.
	 */
	public void putBoolean(boolean value) {
		// Growth adds exactly the size of the value, so appending to an empty buffer reallocates
		// on every put.
		if(pos + 1 >= length)
			resize(length + 1);

		data[pos++] = (byte) (value ? 1 : 0);
	}
	
	/**
	 * Adiciona um byte no buffer de dados.
	 * @param value Dado byte.
	 */
	public void putByte(byte value) {
		if(pos + 1 >= length)
			resize(length + 1);

		data[pos++] = value;
	}
	
	/**
	 * Adiciona um vetor de bytes no buffer de dados.
	 * @param values Vetor de bytes.
	 */
	public void putBytes(byte[] values) {
		if(pos + values.length >= length)
			resize(length + values.length);
		
		System.arraycopy(values, 0, data, pos, values.length);
		pos += values.length;
	}
	
	/**
	 * Adiciona um short no buffer de dados.
	 * <br><b>Ex.:</b> 8445 -> [20][fd]
	 * @param value Dado short
	 */
	public void putShort(short value) {
		if(pos + 2 >= length)
			resize(length + 2);

		data[pos++] = (byte) (value >>> 8);
		data[pos++] = (byte) (value >>> 0);			
	}
	
	/**
	 * Adiciona um int no buffer de dados.
	 * <br><b>Ex.:</b> 553469218 -> [20][fd][45][22]
	 * @param value Dado int
	 */
	public void putInt(int value) {
		if(pos + 4 >= length)
			resize(length + 4);

		data[pos++] = (byte) (value >>> 24);
		data[pos++] = (byte) (value >>> 16);
		data[pos++] = (byte) (value >>> 8);
		data[pos++] = (byte) (value >>> 0);
	}
	
	/**
	 * Adiciona um long no buffer de dados.
	 * @param value Dado long
	 */
	public void putLong(long value) {
		if(pos + 8 >= length)
			resize(length + 8);

		data[pos++] = (byte) (value >>> 56);
		data[pos++] = (byte) (value >>> 48);
		data[pos++] = (byte) (value >>> 40);
		data[pos++] = (byte) (value >>> 32);
		data[pos++] = (byte) (value >>> 24);
		data[pos++] = (byte) (value >>> 16);
		data[pos++] = (byte) (value >>> 8);
		data[pos++] = (byte) (value >>> 0);		
	}

	/**
	 * Coloca uma String no buffer de dados. As Strings são representadas por seu tamanho em
	 * bytes e conteúdo.
	 * @param str String a ser convertida para bytes.
	 */
	public void putString(String str) {
		// Uses the platform default charset; the prefix counts encoded bytes, not characters.
		byte[] bytes = str.getBytes();
		putInt(bytes.length);
		putBytes(bytes);
	}
	
	/**
	 * Coloca os bytes de um mpint no buffer, precedidos pelo seu tamanho.
	 * @param bytes Bytes a serem colocados
	 */
	public void putMPBytes(byte[] bytes) {
		putInt(bytes.length);
		putBytes(bytes);
	}
	
	/**
	 * Coloca um inteiro multi-precisão no buffer de dados. Um inteiro multi-precisão é 
	 * retornado como um String, mas ao ser convertido para dados, seu valor é correspondente 
	 * ao valor inteiro representado.
	 * <br><b>Notas:</b><br>
	 * 255<sub>10</sub> = 11111111<sub>2</sub><br>
	 * +255<sub>10</sub> = [00][00][00][02][00][ff]<br>
	 * -1<sub>10</sub> = [00][00][00][01][ff]<br>
	 * -255<sub>10</sub> = [00][00][00][02][ff][01]<br>
	 * -256<sub>10</sub> -> [00][00][00][02][ff][00]<br>	 	 
	 * <br><b>Ex.:</b> 64837 -> [00][00][00][03][00][fd][45]
	 * @param integer Um inteiro multi-precisão.
	 */
	public void putMPInt(BigInteger integer) {
		// toByteArray gives the shortest two's complement form, adding [00] when the top bit is
		// set: 255 -> [00][ff], 127 -> [7f].
		putMPBytes(integer.toByteArray());
	}

	/**
	 * Determina o elemento atual do buffer de dados.
	 * @param pos Posição atual do buffer
	 */
	public void seek(int pos) {
		// No bounds check; a position outside data fails only at the next get or put.
		this.pos = pos;
	}
	
	/**
	 * Volta a posição atual para o início do buffer de dados.
	 */
	public void reset() {
		seek(0);
	}
	
	/**
	 * Pula elementos seqüencialmente até o número especificado.
	 * @param n Número de elementos a serem pulados
	 */
	public void skip(int n) {
		pos += n;
	}
	
	/**
	 * Retorna a posição atual do buffer de dados.
	 * @return Posição atual do buffer de dados.
	 */
	public int currentPos() {
		return pos;
	}
	
	/**
	 * Recupera o tamanho deste dados.
	 * @return Tamanho do buffer
	 */
	public int getLength() {
		return length;
	}
	
	/**
	 * Retorna subconjunto de elementos a partir da posição atual do buffer até o final.
	 * @return Subconjunto de dados contido entre atual e final
	 */
	public byte[] getLastBytes() {
		// Reads up to the capacity, which can be more than what was written.
		return getBytes(length-pos);
	}
	
	/**
	 * Copies the old capacity, so the new length must not be smaller than the current one.
	 */
	private void resize(int length) {
		byte[] array = new byte[length];		
		System.arraycopy(data, 0, array, 0, this.length);				
		this.length = length;
		data = array;	
	}
}
