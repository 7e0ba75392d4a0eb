/*
 * Serves one download request per connection. run reads a single length-prefixed packet, and
 * sendFile streams the requested file back in chunks of up to 8192 data bytes from the offset the
 * client asked for. The path is canonicalized and sent only when it lies inside one of
 * CacheUtil.sharedPaths. When it does not, or the file does not exist, the connection closes with
 * nothing sent. The last packet is typed 163, and each packet carries its offset and the full file
 * size.
 */
package com.app.transfer;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.SocketException;

public class UploadHandler extends StoppableThread {
	Socket socket;
	BufferedInputStream input;
	Packet request;
	byte[] buffer;

	public UploadHandler(Socket socket) {
		this.socket = socket;
		// Holds the 4-byte prefix and the request packet, which is why run caps the packet length
		// at buffer.length - 4.
		buffer = new byte[16 * 1024];
		try {
			this.socket.setReceiveBufferSize(655360);
			this.socket.setSendBufferSize(655360);
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	private void sendFile(Socket socket, Packet pkt) {
		
		
		ByteArrayInputStream bytesInput = new ByteArrayInputStream(pkt.data);
		DataInputStream dataInput = new DataInputStream(bytesInput);
		String path = null;
		try {
			path = dataInput.readUTF();
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}
		try {
			dataInput.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// begin is the resume offset the client put in pkt.length, and non-final packets keep the
		// request's own type.
		long begin = pkt.length;
		short packetType = pkt.type;
		boolean validated = false;
		File file;
		try {
			file = new File(path).getCanonicalFile();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		// only paths inside a shared folder are sent
		synchronized (CacheUtil.sharedPaths) {
			for (int current = 0; current < CacheUtil.sharedPaths.size(); current++) {
				String item = CacheUtil.sharedPaths.get(current);
				if (isInside(file, item)) {
					validated = true;
					break;
				}
			}
		}
		if (!validated) {
			return;
		}
		if (!file.exists()) {
			return;
		}
		
		RandomAccessFile output = null;
		try {
			output = new RandomAccessFile(file, "r");
			long fileSize = output.length();
			// For example, a 20000-byte file sent from 0 goes as 8192 bytes at 0, 8192 at 8192,
			// then 3616 at 16384 typed 163. A begin at or past the end, including any empty file,
			// sends no packet at all.
			while ((begin < fileSize) && !stopRequested.get()) {
				long len = fileSize - begin;
				if (len > 8192L) {
					len = 8192L;
				} else {
					// 最后一个包
					packetType = 163;
				}
				ByteArrayOutputStream bytesOutput = new ByteArrayOutputStream();
				DataOutputStream dataOutput = new DataOutputStream(bytesOutput);

				if (output.getFilePointer() != begin) {
					output.seek(begin);
				}
				byte[] data = new byte[(int) len];
				output.read(data, 0, (int) len);
				Packet response = new Packet();
				response.type = packetType;
				response.command = 102;
				response.broadcast = true;
				response.version = 1;
				// Each packet carries its start offset in length and the total size in position,
				// which the client uses to seek and to finish.
				response.length = begin;
				response.position = fileSize;
				dataOutput.writeUTF(path);
				dataOutput.writeInt(data.length);
				dataOutput.write(data);
				dataOutput.flush();
				response.data = bytesOutput.toByteArray();
				response.dataLength = bytesOutput.toByteArray().length;
				response.address = pkt.address;
				response.broadcast = true;
				byte[] outdata = CacheUtil.serialize(response);
				socket.getOutputStream().write(outdata);
				socket.getOutputStream().flush();
				try {
					dataOutput.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Stepping by 8192 lands exactly on the next chunk because only the last chunk is
				// shorter.
				begin += 8192L;
			}
			output.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			try {
				if (null != output) {
					output.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}

	}

	/**
	 * Compares canonical paths and appends a separator to the root, so a share of /data/share
	 * matches /data/share/x but not /data/shared/x.
	 */
	static boolean isInside(File target, String base) {
		if (null == base) {
			return false;
		}
		try {
			String root = new File(base).getCanonicalPath();
			String candidate = target.getCanonicalPath();
			if (candidate.equals(root)) {
				return true;
			}
			if (!root.endsWith(File.separator)) {
				root = root + File.separator;
			}
			return candidate.startsWith(root);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		try {
			input = new BufferedInputStream(socket.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			int headerBytes = input.read(buffer, 0, 4);
			if (headerBytes < 0) {
				throw new EOFException();
			}
			if (headerBytes < 4) {
				int offset = headerBytes;
				int len = 4 - headerBytes;
				input.read(buffer, offset, len);
			}

			int len = CacheUtil.readInt(buffer, 0);
			// Rejects a negative length, or one that would overrun the buffer after the 4-byte
			// prefix, before anything is read into it.
			if (len < 0 || len > buffer.length - 4) {
				throw new IOException("request of " + len + " bytes");
			}
			int offset = 4;
			int len_buff = len;
			int tmp = input.read(buffer, offset, len_buff);
			// Loops until all len bytes arrive, and -1 before that ends the connection through
			// EOFException.
			while ((len_buff - tmp) > 0) {
				if (tmp < 0) {
					throw new EOFException();
				}
				offset += tmp;
				len_buff -= tmp;
				tmp = input.read(buffer, offset, len_buff);
			}
			request = CacheUtil.parsePacket(buffer);
			// The reply goes to the peer's own socket address, replacing whatever address
			// parsePacket gave the request.
			request.address = socket.getInetAddress().getHostAddress();
			sendFile(socket, request);
			System.out.println("文件发送完成.");
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
			try {
				socket.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

}
